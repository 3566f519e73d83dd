// Stand-in for the Paper API.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    FileConfiguration getConfig();
    Logger getLogger();
    boolean isEnabled();
}
