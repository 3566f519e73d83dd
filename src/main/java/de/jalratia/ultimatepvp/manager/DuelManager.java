/*
 * Manages one-on-one duels: challenges, acceptance, the pairing while a fight runs, and a
 * per-player limit on duels started. request stores an open challenge keyed by the challenged
 * player. accept checks it again and calls startDuel, which records the pair both ways and adds
 * one to the challenger's count, saved to duels.yml. endDuelOnDeath or forceEndIfInDuel ends the
 * pair. A duel death is kept in a set until consumeDuelDeath reads it once. The counts are read
 * from duels.yml in the constructor, so the limit carries over restarts.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class DuelManager {
    private final UltimatePVP plugin;

    /**
     * Keyed by the challenged player, so each player holds at most one open challenge, while one
     * challenger may have challenges open with several players.
     */
    private final Map<UUID, UUID> pendingRequests; // target -> requester
    /**
     * Each duel is stored under both players, so isInDuel and getOpponent work from either side.
     */
    private final Map<UUID, UUID> activeDuels;    // player <-> opponent
    /**
     * Only the challenger's count grows when a duel starts. It is written to duels.yml on every
     * change.
     */
    private final Map<UUID, Integer> duelCounts;  // # of duels started by player
    private final Set<UUID> duelDeathVictims;     // merkt, wer per Duel gefallen ist

    private final File duelFile;
    private FileConfiguration duelCfg;

    /**
     * A count of 2 or more blocks new challenges and the acceptance of open ones.
     */
    private static final int DUEL_LIMIT = 2;

    public DuelManager(UltimatePVP plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.activeDuels = new HashMap<>();
        this.duelCounts = new HashMap<>();
        this.duelDeathVictims = ConcurrentHashMap.newKeySet(); // thread-safe
        this.duelFile = new File(plugin.getDataFolder(), "duels.yml");
        loadCounts();
    }

    public void request(Player from, Player to) {
        // Checks run in this order: self-challenge, either player in a duel, the challenger's
        // limit, then an existing open challenge for the target.
        if (from.getUniqueId().equals(to.getUniqueId())) {
            Msg.send(from, "&cDu kannst dich nicht selbst herausfordern.");
            return;
        }
        if (isInDuel(from.getUniqueId()) || isInDuel(to.getUniqueId())) {
            Msg.send(from, "&cEiner von euch steckt bereits in einem Duell.");
            return;
        }
        int usedByMe = duelCounts.getOrDefault(from.getUniqueId(), 0);
        // The limit is checked against the requester, here and again on accept. Accepting never
        // counts against the acceptor.
        if (usedByMe >= DUEL_LIMIT) {
            Msg.send(from, "&cDu hast dein Duell-Limit (&f" + DUEL_LIMIT + "&c) bereits verbraucht.");
            return;
        }
        if (pendingRequests.containsKey(to.getUniqueId())) {
            Msg.send(from, "&c" + to.getName() + " hat bereits eine offene Anfrage.");
            return;
        }

        pendingRequests.put(to.getUniqueId(), from.getUniqueId());
        Msg.send(from, "&aDu hast &f" + to.getName() + " &aherausgefordert!");
        Msg.send(to, "&f" + from.getName() + " &ahat dich zu einem &6Duell &aherausgefordert!");
        Msg.send(to, "&7Nimm an mit &e/duel accept&7, lehne ab mit &e/duel cancel&7.");
    }

    public void accept(Player acceptor) {
        UUID targetId = acceptor.getUniqueId();
        UUID requesterId = pendingRequests.get(targetId);
        if (requesterId == null) {
            Msg.send(acceptor, "&cDu hast aktuell keine offene Duell-Anfrage.");
            return;
        }
        Player requester = Bukkit.getPlayer(requesterId);
        // A challenge from a player who has gone offline is dropped so that it does not block new
        // ones.
        if (requester == null || !requester.isOnline()) {
            pendingRequests.remove(targetId);
            Msg.send(acceptor, "&cDer Herausforderer ist nicht mehr online.");
            return;
        }
        // A requester with several open requests may have started another duel since.
        if (isInDuel(requesterId) || isInDuel(targetId)) {
            Msg.send(acceptor, "&cEiner von euch steckt bereits in einem Duell.");
            return;
        }
        // Checked again because the count may have reached the limit through another accepted
        // challenge since request.
        if (duelCounts.getOrDefault(requesterId, 0) >= DUEL_LIMIT) {
            pendingRequests.remove(targetId);
            Msg.send(acceptor, "&c" + requester.getName() + " hat sein Duell-Limit bereits verbraucht.");
            return;
        }
        // Removed before startDuel, so the accepted challenge cannot be used a second time.
        pendingRequests.remove(targetId);
        startDuel(requester, acceptor);
    }

    public void cancel(Player targetPlayer) {
        UUID targetId = targetPlayer.getUniqueId();
        // Removing and reading in one step also clears the challenge. With no challenge, nothing
        // changes apart from the message.
        UUID requesterId = pendingRequests.remove(targetId);
        if (requesterId == null) {
            Msg.send(targetPlayer, "&cDu hast keine offene Duell-Anfrage.");
            return;
        }
        OfflinePlayer reqOff = Bukkit.getOfflinePlayer(requesterId);
        Msg.send(targetPlayer, "&7Du hast die Duell-Anfrage von &f" +
                (reqOff.getName() != null ? reqOff.getName() : requesterId) + " &7abgelehnt.");
        if (reqOff.isOnline()) {
            Msg.send(reqOff.getPlayer(), "&c" + targetPlayer.getName() + " &7hat deine Duell-Anfrage abgelehnt.");
        }
    }

    /**
     * Beendet ein Duell am Tod und merkt sich den Tod für diesen Duell-Spieler.
     */
    public boolean endDuelOnDeath(Player victim, Player killer) {
        if (killer == null) return false; // kein Player-Kill → auch kein Duell-Kill
        final UUID v = victim.getUniqueId();
        final UUID k = killer.getUniqueId();

        // Both players must be in duels, and with each other, so a kill by a third player counts
        // as an ordinary death.
        if (!isInDuel(v) || !isInDuel(k)) return false;
        if (!Objects.equals(getOpponent(v), k)) return false;

        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] (Duell) &a" + killer.getName() + " &fhat &c" + victim.getName() + " &fbesiegt!"));
        stopDuel(v, k);

        // diesen Tod merken
        duelDeathVictims.add(v);
        return true;
    }

    /**
     * Einmalig abfragen, ob 'victim' bei einem Duell gestorben war.
     * Liefert TRUE genau einmal und entfernt den Eintrag.
     */
    public boolean consumeDuelDeath(UUID victimId) {
        // Set.remove returns true only when the entry was present, so a second call for the same
        // death returns false.
        return duelDeathVictims.remove(victimId);
    }

    /**
     * Ends the duel without a winner message. Only the other player is told, if they are still
     * online.
     */
    public void forceEndIfInDuel(Player p, String reason) {
        UUID a = p.getUniqueId();
        if (!isInDuel(a)) return;
        UUID b = getOpponent(a);
        Player other = Bukkit.getPlayer(b);
        stopDuel(a, b);
        if (other != null && other.isOnline()) {
            Msg.send(other, "&7Dein Duell wurde beendet: &f" + p.getName() + " &7(" + reason + ")");
        }
    }

    public boolean isInDuel(UUID playerId) { return activeDuels.containsKey(playerId); }
    public UUID getOpponent(UUID playerId) { return activeDuels.get(playerId); }
    public boolean hasPendingRequest(UUID playerId) { return pendingRequests.containsKey(playerId); }

    private void startDuel(Player requester, Player target) {
        activeDuels.put(requester.getUniqueId(), target.getUniqueId());
        activeDuels.put(target.getUniqueId(), requester.getUniqueId());

        // A missing count starts at 0, so a first duel stores 1. Saving here keeps the file in
        // step with the map.
        duelCounts.put(requester.getUniqueId(), duelCounts.getOrDefault(requester.getUniqueId(), 0) + 1);
        saveCounts();

        Bukkit.broadcast(Msg.comp(
                "&f[&6&lʜᴇʟᴅᴇɴ&f] &aDuell gestartet: &f" + requester.getName() + " &7vs. &f" + target.getName()));
        Msg.send(requester, "&7Du bist nun im Duell mit &f" + target.getName() + "&7. (Kein Herzverlust)");
        Msg.send(target,    "&7Du bist nun im Duell mit &f" + requester.getName() + "&7. (Kein Herzverlust)");
    }

    private void stopDuel(UUID a, UUID b) {
        activeDuels.remove(a);
        activeDuels.remove(b);
        // Ein angemeldeter Duell-Tod bleibt gemerkt
    }

    private void loadCounts() {
        try {
            // Creates the folder and an empty file on first use, so loading below always has a
            // file.
            if (!duelFile.exists()) { duelFile.getParentFile().mkdirs(); duelFile.createNewFile(); }
            duelCfg = YamlConfiguration.loadConfiguration(duelFile);
            if (duelCfg.isConfigurationSection("counts")) {
                for (String key : duelCfg.getConfigurationSection("counts").getKeys(false)) {
                    try {
                        UUID id = UUID.fromString(key);
                        int c = duelCfg.getInt("counts." + key, 0);
                        duelCounts.put(id, c);
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte duels.yml nicht laden: " + e.getMessage());
        }
    }

    private void saveCounts() {
        if (duelCfg == null) duelCfg = new YamlConfiguration();
        // Clearing the section first makes the file hold exactly the current map entries.
        duelCfg.set("counts", null);
        for (var en : duelCounts.entrySet()) {
            duelCfg.set("counts." + en.getKey(), en.getValue());
        }
        try {
            duelCfg.save(duelFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte duels.yml nicht speichern: " + e.getMessage());
        }
    }

    /**
     * Encrypts "x" with Secure and decrypts it again. If the result differs or either call throws,
     * it logs and disables the plugin.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String plain = "x";
            String enc = Secure.encryptString(plain);
            String dec = Secure.decryptString(enc);
            if (!plain.equals(dec)) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
