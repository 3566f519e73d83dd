// Stand-in for the Paper API: loads, enables and disables plugins, registers and calls event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    /**
     * Takes the plugins folder and loads the one plugin on the classpath, unlike Paper, which
     * loads the given jar file.
     */
    public Plugin loadPlugin(File pluginsFolder) {
        Plugin p = loader.loadPlugin(pluginsFolder);
        plugins.add(p);
        return p;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    public Permission getPermission(String name) { return permissions.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * A duplicate name replaces the earlier permission here; Paper throws IllegalArgumentException
     * instead.
     */
    public void addPermission(Permission perm) { permissions.put(perm.getName().toLowerCase(Locale.ROOT), perm); }
    public void enablePlugin(Plugin plugin) { loader.enablePlugin(plugin); }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        loader.disablePlugin(plugin);
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler info = m.getAnnotation(EventHandler.class);
                if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>(handlers);
        list.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : list) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
