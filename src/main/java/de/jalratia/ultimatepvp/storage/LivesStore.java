/*
 * Stores each player's lives under lives.<uuid> in lives.yml. The file is loaded once at
 * construction and saved after every change. A missing entry falls back to the startingLives
 * config value, which defaults to 3 and is read on each lookup.
 */
package de.jalratia.ultimatepvp.storage;

import de.jalratia.ultimatepvp.UltimatePVP;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Lives per player in lives.yml. A player without an entry has startingLives.
 */
public class LivesStore {

    private final UltimatePVP plugin;
    private final File file;
    private final YamlConfiguration cfg;

    public LivesStore(UltimatePVP plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "lives.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    public int getLives(UUID id) {
        return cfg.getInt("lives." + id, plugin.getConfig().getInt("startingLives", 3));
    }

    public void setLives(UUID id, int lives) {
        // Negative values are stored as 0, so the stored count never goes below zero.
        cfg.set("lives." + id, Math.max(0, lives));
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte lives.yml nicht speichern: " + e.getMessage());
        }
    }

    /** Takes one life and returns how many are left. */
    public int loseLife(UUID id) {
        // With the default of 3 and no entry, the first call stores and returns 2; at 0 it stays
        // 0.
        int left = Math.max(0, getLives(id) - 1);
        setLives(id, left);
        return left;
    }
}
