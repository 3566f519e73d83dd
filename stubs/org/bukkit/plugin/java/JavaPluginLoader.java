// Stand-in for the Paper API: loads the plugin named by plugin.yml on the classpath, enables and disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) { this.server = server; }

    /**
     * Reads the single plugin.yml on the classpath and ignores jars; Paper's loader takes a jar
     * and throws InvalidPluginException.
     */
    public Plugin loadPlugin(File pluginsFolder) {
        try (InputStream in = JavaPluginLoader.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the classpath");
            PluginDescriptionFile d = new PluginDescriptionFile(in);
            JavaPlugin p = Class.forName(d.getMain()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
            p.init(server, d, new File(pluginsFolder, d.getName()));
            d.getPermissions().forEach(server.getPluginManager()::addPermission);
            return p;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin", e);
        }
    }

    /**
     * No PluginEnableEvent is called here, unlike Paper.
     */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
    }
}
