/*
 * Keeps linked-heart pairs in linkedhearts.yml under links.<uuid>. Each pair is written as two
 * entries that point at each other, so getPartner needs one lookup from either side. The file is
 * loaded once in the constructor and written only by saveNow; startLink changes only the in-memory
 * configuration.
 */
package de.jalratia.ultimatepvp.storage;

import de.jalratia.ultimatepvp.UltimatePVP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Linked-heart partners in linkedhearts.yml, stored in both directions.
 */
public class LinkedHeartStore {

    private final UltimatePVP plugin;
    private final File file;
    private final YamlConfiguration cfg;

    public LinkedHeartStore(UltimatePVP plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "linkedhearts.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    public UUID getPartner(UUID id) {
        // A missing entry gives null; a stored value that is not a valid UUID makes
        // UUID.fromString throw IllegalArgumentException.
        String partner = cfg.getString("links." + id);
        return partner != null ? UUID.fromString(partner) : null;
    }

    /** Not saved here; callers save with saveNow. */
    public void startLink(UUID a, UUID b) {
        cfg.set("links." + a, b.toString());
        cfg.set("links." + b, a.toString());
    }

    /** Pairs the online players at random; with an odd count the last one keeps their link. */
    public void linkAllOnlineRandomly() {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        Collections.shuffle(players);
        // The condition i + 1 < size stops before an unpaired last element. With 5 players the
        // pairs are 0-1 and 2-3, and player 4 is skipped.
        for (int i = 0; i + 1 < players.size(); i += 2) {
            startLink(players.get(i).getUniqueId(), players.get(i + 1).getUniqueId());
        }
        saveNow();
    }

    public void saveNow() {
        try {
            cfg.save(file);
        } catch (IOException e) {
            // A failed save is only logged; the links stay in memory and are written again on the
            // next saveNow.
            plugin.getLogger().warning("Konnte linkedhearts.yml nicht speichern: " + e.getMessage());
        }
    }
}
