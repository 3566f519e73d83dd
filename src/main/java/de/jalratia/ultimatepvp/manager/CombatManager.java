/*
 * Holds per-player combat state: an end time refreshed on each hit between two players, the
 * victim's last attacker, a throttle for attack messages and an ender pearl counter per combat.
 * startOrRefreshCombat sets the state; a ticker started by start shows the remaining seconds on
 * the action bar once per second and calls clearCombat with a notification once a player's time
 * runs out. Also owns the global PvP switch with its broadcast and sound. The maps are plain
 * HashMaps and touched from the scheduler ticker as well as the public methods.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class CombatManager {

    private final UltimatePVP plugin;

    // cache / state
    private final Map<UUID, Long> combatUntil = new HashMap<>();
    /**
     * Victim to attacker; only the most recent hit is kept and it is cleared with the rest of the
     * combat state.
     */
    private final Map<UUID, UUID> lastAttacker = new HashMap<>();
    private final Map<UUID, Long> lastAttackMsg = new HashMap<>();
    /**
     * Players the ticker has seen in combat; removal returning true is what triggers the single
     * end-of-combat message.
     */
    private final Set<UUID> wasInCombat = new HashSet<>();
    private final Set<UUID> inCombatLogged = new HashSet<>();
    private boolean pvpEnabled = true;
    private BukkitTask barTask;
    /**
     * Pearls thrown in the current combat; reset only by clearCombat, not by refreshing combat.
     */
    private final Map<UUID, Integer> pearlsUsed = new HashMap<>();
    private int maxPearls;
    private long combatDurationMs;

    public CombatManager(UltimatePVP plugin) {
        this.plugin = plugin;
        // Limits are read once here, so config changes need a new instance; 30 configured seconds
        // becomes 30000 ms.
        this.maxPearls = plugin.getConfig().getInt("max-enderpearls-per-combat", 32);

        int durationSeconds = plugin.getConfig().getInt("combatduration", 30);
        this.combatDurationMs = durationSeconds * 1000L;
    }

    /** start the action bar ticker */
    public void start() {
        stop();
        barTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            for (Player p : Bukkit.getOnlinePlayers()) {
                UUID id = p.getUniqueId();
                Long until = combatUntil.get(id);
                // Only online players are checked, so an offline player's entry stays until they
                // are seen again or cleared elsewhere.
                if (until != null && until > now) {
                    wasInCombat.add(id);
                    long secs = (until - now) / 1000L;
                    p.sendActionBar(Msg.comp("&cIm Kampf! &7(" + secs + " s übrig)"));
                } else if (wasInCombat.remove(id)) {
                    clearCombat(id, true);
                }
            }
        }, 20L, 20L);
    }

    /** stop the action bar ticker */
    public void stop() {
        if (barTask != null) {
            barTask.cancel();
            barTask = null;
        }
    }

    /** stops the ticker and clears all state */
    public void shutdown() {
        stop();
        combatUntil.clear();
        lastAttacker.clear();
        lastAttackMsg.clear();
        wasInCombat.clear();
        inCombatLogged.clear();
        pearlsUsed.clear();
    }

    /** force end combat for a player */
    public void endCombat(UUID id, boolean notify) {
        clearCombat(id, notify);
    }

    // ==== PUBLIC API: PvP toggle ====

    /** enable or disable PvP with broadcast + sound. null actor = console */
    public void setPvPEnabled(boolean enabled, CommandSender actor) {
        // Repeating the current state only informs the actor, with no broadcast or sound.
        if (pvpEnabled == enabled) {
            if (actor != null) {
                actor.sendMessage(Component.text(enabled ? "§ePvP ist bereits §aaktiv§e." : "§ePvP ist bereits §cdeaktiviert§e."));
            }
            return;
        }
        pvpEnabled = enabled;

        String actorName = actor != null ? actor.getName() : "Konsole";
        String msg = enabled
                ? "&eDas PvP wurde von &a" + actorName + " &ewieder aktiviert!"
                : "&eDas PvP wurde von &c" + actorName + " &edeaktiviert!";
        Bukkit.getServer().broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] " + msg));

        Sound s = enabled
                ? Sound.sound(Key.key("minecraft:block.note_block.pling"), Sound.Source.MASTER, 1f, 1.6f)
                : Sound.sound(Key.key("minecraft:block.anvil.land"), Sound.Source.MASTER, 1f, 0.6f);
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.playSound(s);
        }
    }

    public boolean isPvPEnabled() {
        return pvpEnabled;
    }

    // ==== PUBLIC API: combat info ====

    public boolean isInCombat(UUID id) {
        Long until = combatUntil.get(id);
        return until != null && until > System.currentTimeMillis();
    }

    public void maybeNotifyOncePerMinute(UUID playerId, String msg) {
        long now = System.currentTimeMillis();
        Long last = lastAttackMsg.get(playerId);
        // Sends at most one message per 60000 ms; the timestamp is stored even if the player is
        // offline and the message is dropped.
        if (last == null || now - last >= 60_000L) {
            lastAttackMsg.put(playerId, now);
            Player p = Bukkit.getPlayer(playerId);
            if (p != null) {
                p.sendMessage(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] " + msg));
            }
        }
    }

    /** seconds left in combat as string */
    public String remainingSeconds(UUID id) {
        long until = combatUntil.getOrDefault(id, 0L);
        long diff = until - System.currentTimeMillis();
        // Seconds are truncated, so 29999 ms left shows "29"; no entry or an expired one shows
        // "0".
        return diff <= 0 ? "0" : String.valueOf(diff / 1000L);
    }

    public UUID getLastAttacker(UUID id) {
        return lastAttacker.get(id);
    }

    /** clears all combat state for a player */
    public void clearCombat(UUID id, boolean notify) {
        combatUntil.remove(id);
        wasInCombat.remove(id);
        lastAttacker.remove(id);
        lastAttackMsg.remove(id);
        // Clearing lastAttackMsg means the next combat can notify immediately, and clearing
        // pearlsUsed restores the full pearl allowance.
        pearlsUsed.remove(id);

        if (notify) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) p.sendMessage(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &aDu bist wieder sicher. Der Kampf ist vorbei!"));
        }
    }

    // ==== PUBLIC API: pearls ====

    /** returns true if the player is in combat and has reached the pearl limit */
    public boolean overPearlLimit(UUID id) {
        // Always false outside combat, so the limit only applies during a fight.
        return isInCombat(id) && pearlsUsed.getOrDefault(id, 0) >= maxPearls;
    }

    /** increments count, returns remaining pearls or -1 if blocked */
    public int tryConsumePearl(UUID id) {
        // Not being in combat and reaching the limit both give -1; with a limit of 32 and 31 used,
        // the count becomes 32 and 0 is returned, and the next call returns -1.
        if (!isInCombat(id)) return -1;
        int used = pearlsUsed.getOrDefault(id, 0);
        if (used >= maxPearls) return -1;
        used++;
        pearlsUsed.put(id, used);
        return maxPearls - used;
    }

    // ==== discord ====

    private void logEnter(UUID id) {
        if (plugin.discord() == null) return;
        // Set.add returns false when the player is already recorded, so entry is reported once
        // until logExit removes it.
        if (!inCombatLogged.add(id)) return;

        Player p = Bukkit.getPlayer(id);
        if (p != null) {
            long until = combatUntil.getOrDefault(id, 0L);
            int secs = (int) Math.max(0, (until - System.currentTimeMillis()) / 1000L);
            plugin.discord().combatEnter(p.getName(), secs);
        }
    }

    private void logExit(UUID id, String reason) {
        if (plugin.discord() == null) return;
        // Exit is reported only for players whose entry was reported.
        if (!inCombatLogged.remove(id)) return;

        Player p = Bukkit.getPlayer(id);
        if (p != null) {
            plugin.discord().combatExit(p.getName(), reason == null ? "" : reason);
        }
    }

    // ==== entry point for combat refresh ====

    public void startOrRefreshCombat(Player attacker, Player victim) {
        // Both players share the same end time, and every new hit pushes it to a full duration
        // from now.
        long now = System.currentTimeMillis();
        long until = now + combatDurationMs;

        // both get in combat
        combatUntil.put(attacker.getUniqueId(), until);
        combatUntil.put(victim.getUniqueId(), until);

        // remember the victim's last attacker
        lastAttacker.put(victim.getUniqueId(), attacker.getUniqueId());

        // lets the ticker notice when combat ends
        wasInCombat.add(attacker.getUniqueId());
        wasInCombat.add(victim.getUniqueId());
    }
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            // Round-trips "x" through Secure and disables the plugin if the result differs or any
            // exception is thrown.
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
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
