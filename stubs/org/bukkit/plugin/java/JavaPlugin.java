// Stand-in for the Paper API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final List<PluginCommand> commands = new ArrayList<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder, configFile;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;

    void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        // Always the plugin name here; Paper uses the plugin.yml prefix when one is set.
        String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {
            @Override public void log(LogRecord r) {
                r.setMessage(prefix + r.getMessage());
                super.log(r);
            }
        };
        logger.setParent(server.getLogger());
        description.getCommands().forEach((name, props) -> {
            Map<String, Object> p = props == null ? Map.of() : props;
            PluginCommand c = new PluginCommand(name, this);
            Object aliases = p.get("aliases");
            if (aliases instanceof List<?> l) l.forEach(a -> c.getAliases().add(String.valueOf(a).toLowerCase(Locale.ROOT)));
            else if (aliases != null) c.getAliases().add(String.valueOf(aliases).toLowerCase(Locale.ROOT));
            if (p.get("usage") != null) c.setUsage(String.valueOf(p.get("usage")));
            if (p.get("permission") != null) c.setPermission(String.valueOf(p.get("permission")));
            commands.add(c);
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Logger getLogger() { return logger; }
    public final Server getServer() { return server; }
    public final File getDataFolder() { return dataFolder; }

    /**
     * Searches only this plugin's own list, not the server's command map as Paper does.
     */
    public PluginCommand getCommand(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (PluginCommand c : commands) if (c.getName().equals(n) || c.getAliases().contains(n)) return c;
        return null;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /**
     * Paper also rejects a null or empty path and turns backslashes into slashes; neither is done
     * here.
     */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public InputStream getResource(String name) {
        try {
            URL url = getClass().getClassLoader().getResource(name);
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scans loaded plugins here; Paper resolves the plugin through the class's plugin class loader
     * and throws IllegalStateException from a static initializer.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (clazz.isInstance(p)) return clazz.cast(p);
        throw new IllegalArgumentException(clazz.getName() + " is not loaded");
    }
}
