// Stand-in for the Paper API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private ConfigurationSection defaults;

    public FileConfigurationOptions options() { return options; }
    public ConfigurationSection getDefaults() { return defaults; }
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public void addDefault(String path, Object value) {
        // A YamlConfiguration is created here where Bukkit creates a MemoryConfiguration.
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract String saveToString();
}
