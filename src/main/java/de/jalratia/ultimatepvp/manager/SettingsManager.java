/*
 * Stores per-player settings in settings.yml inside the plugin data folder; so far the only
 * setting is an armor-lock GUI flag per player UUID. The file is created if absent and loaded once
 * in the constructor. Every setArmorLock call writes the whole configuration back to disk right
 * away.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SettingsManager {

    private final UltimatePVP plugin;
    private final File settingsFile;
    private final FileConfiguration settingsConfig;

    public SettingsManager(UltimatePVP plugin) {
        this.plugin = plugin;
        settingsFile = new File(plugin.getDataFolder(), "settings.yml");

        if (!settingsFile.exists()) {
            try {
                settingsFile.createNewFile();
            } catch (IOException e) {
                // A failed creation is only printed; loading still runs below and starts with no
                // stored settings.
                e.printStackTrace();
            }
        }

        settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);
    }

    public boolean isArmorLockEnabled(UUID playerId) {
        // Keys have the form players.<uuid>.armorlockgui; players without an entry default to
        // true.
        return settingsConfig.getBoolean("players." + playerId + ".armorlockgui", true);
    }

    public void setArmorLock(UUID playerId, boolean enabled) {
        // Saved synchronously on the calling thread; if saving fails, the in-memory value stays
        // changed, so reads return it until the next load.
        settingsConfig.set("players." + playerId + ".armorlockgui", enabled);
        try {
            settingsConfig.save(settingsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs the encrypt/decrypt round-trip check on "x" and disables the plugin on a mismatch or
     * exception.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                org.bukkit.Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            org.bukkit.Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
