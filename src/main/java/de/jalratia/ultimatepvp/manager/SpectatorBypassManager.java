/*
 * Puts eliminated players into a spectator-like state while they stay out of spectator mode: they
 * fly, are invisible and hidden from other online players, join a no-collision team and receive
 * teleporter hotbar items. Membership is held in two places: a runtime UUID set that isBypassing
 * reads, and a persistent byte flag on the player that survives reconnects. apply sets both and
 * clear removes both. Hiding covers only viewers online at that moment, so each joining viewer has
 * to be passed to hideAllBypassersFrom. Several public methods are aliases that simply delegate.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.gui.TeleporterGUI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class SpectatorBypassManager {

    private final UltimatePVP plugin;
    /**
     * A concurrent set, so isBypassing and all() can be read from any thread.
     */
    private final Set<UUID> bypassing = ConcurrentHashMap.newKeySet();

    private Team eliminatedTeam;
    /**
     * Per-player timer and index, both removed by stopSpectateCycle.
     */
    private final Map<UUID, BukkitTask> cycleTasks = new HashMap<>();
    private final Map<UUID, Integer> cycleIndex = new HashMap<>();

    // Persistent unsichtbares Flag (bleibt nach Reconnect erhalten)
    private final NamespacedKey BYPASS_FLAG;

    public SpectatorBypassManager(UltimatePVP plugin) {
        this.plugin = plugin;
        this.BYPASS_FLAG = new NamespacedKey(plugin, "bypass_eliminated");
        // Runs one tick later on the main thread; apply calls before then skip the team entry
        // because eliminatedTeam is still null.
        Bukkit.getScheduler().runTask(plugin, this::setupTeam);
    }

    /** Setup Scoreboard-Team, damit Eliminierte nicht kollidieren. */
    private void setupTeam() {
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        Team t = sb.getTeam("eliminated");
        if (t == null) t = sb.registerNewTeam("eliminated");
        // NEVER means eliminated players neither push nor get pushed by others.
        t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
        eliminatedTeam = t;
    }

    /** Gibt an, ob ein Spieler im Bypass-Modus ist (Runtime). */
    public boolean isBypassing(UUID id) { return bypassing.contains(id); }

    /** Alias für isBypassing. */
    public boolean isBypassSpectator(UUID id) { return isBypassing(id); }

    public Set<UUID> all() { return Collections.unmodifiableSet(bypassing); }

    /** Hat der Spieler das persistente „eliminated“-Flag? (überlebt Reconnect) */
    public boolean hasBypassFlag(Player p) {
        try {
            Byte v = p.getPersistentDataContainer().get(BYPASS_FLAG, PersistentDataType.BYTE);
            // Only the byte value 1 counts; a missing key or any error reads as not flagged.
            return v != null && v == (byte)1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Setzt Eliminations-Flag, versteckt + stellt Spieler unsichtbar. */
    public void apply(Player p) {
        UUID id = p.getUniqueId();
        // add returns false for a player who is already bypassing; then only the flag and hiding
        // are refreshed, which also covers viewers who joined since, and the full setup below is
        // skipped.
        if (!bypassing.add(id)) {
            try { p.getPersistentDataContainer().set(BYPASS_FLAG, PersistentDataType.BYTE, (byte)1); } catch (Throwable ignored) {}
            hideFromAll(p);
            return;
        }

        try { p.getPersistentDataContainer().set(BYPASS_FLAG, PersistentDataType.BYTE, (byte)1); } catch (Throwable ignored) {}

        if (eliminatedTeam != null && p.getName() != null) eliminatedTeam.addEntry(p.getName());

        p.setAllowFlight(true);
        p.setFlying(true);
        // Lasts Integer.MAX_VALUE ticks with no particles or icon, so it stays until clear removes
        // it.
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false, false));
        try { p.setInvisible(true); } catch (Throwable ignored) {}
        try { p.setGlowing(false); } catch (Throwable ignored) {}

        // Spectator mode is replaced by survival here, after the flight flags above.
        if (p.getGameMode() == GameMode.SPECTATOR) p.setGameMode(GameMode.SURVIVAL);

        hideFromAll(p);

        // === Teleporter-Items bereitstellen ===
        try {
        	TeleporterGUI.giveAllHotbarItems(p);
        } catch (Throwable ignored) {}

        // Optische Hinweisleiste
        p.sendActionBar(Component.text("§7§lZUSCHAUER"));
    }

    /** Alias für apply. */
    public void applyBypass(Player p) { apply(p); }

    /** Stoppt einen laufenden Zyklus und aktiviert den Bypass. */
    public void startSpectateCycle(Player p) {
        // Any existing cycle is cancelled first; apply then either does the full setup or only
        // refreshes an existing bypass.
        stopSpectateCycle(p.getUniqueId());
        // Mindestens sichern, dass Bypass aktiv ist
        apply(p);
        if (p.getGameMode() == GameMode.SPECTATOR) {
            // Spieler soll sich selbst frei bewegen
            p.setGameMode(GameMode.SURVIVAL);
        }
    }

    public void stopSpectateCycle(UUID id) {
        BukkitTask t = cycleTasks.remove(id);
        if (t != null) t.cancel();
        cycleIndex.remove(id);
        // Keine Rückgabe von Flugrechten/Persistenz hier (bleibt Eliminated).
    }

    /** Entfernt Bypass, Flag und Unsichtbarkeit. */
    public void clear(Player p) {
        UUID id = p.getUniqueId();

        // Zyklus stoppen
        stopSpectateCycle(id);

        // Players neither in the runtime set nor carrying the stored flag return here untouched.
        if (!bypassing.remove(id) && !hasBypassFlag(p)) {
            return;
        }
        // Also runs when only the stored flag marked the player, e.g. after a restart emptied the
        // runtime set.
        try { p.getPersistentDataContainer().remove(BYPASS_FLAG); } catch (Throwable ignored) {}

        if (eliminatedTeam != null && p.getName() != null) eliminatedTeam.removeEntry(p.getName());

        try { p.setInvisible(false); } catch (Throwable ignored) {}
        p.removePotionEffect(PotionEffectType.INVISIBILITY);
        try { p.setGlowing(false); } catch (Throwable ignored) {}

        // Reverses hideFromAll for every other online player.
        showToAll(p);

        // Fliegen nur abschalten, wenn Spieler NICHT SPECTATOR/CREATIVE ist
        if (p.getGameMode() != GameMode.SPECTATOR && p.getGameMode() != GameMode.CREATIVE) {
            // Flight is revoked only in other game modes; spectator and creative keep their own
            // flight.
            p.setFlying(false);
            p.setAllowFlight(false);
        }
    }

    /** Alias für clear. */
    public void clearBypass(Player p) { clear(p); }

    // ===== Sichtbarkeit =====
    private void hideFromAll(Player p) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(p)) continue;
            viewer.hidePlayer(plugin, p);
        }
    }

    private void showToAll(Player p) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(p)) continue;
            viewer.showPlayer(plugin, p);
        }
    }

    /** Versteckt alle Bypasser für einen frisch beigetretenen Viewer. */
    public void hideAllBypassersFrom(Player viewer) {
        // Offline or unknown UUIDs and the viewer themselves are skipped.
        for (UUID id : bypassing) {
            Player bp = Bukkit.getPlayer(id);
            if (bp == null || !bp.isOnline() || bp.equals(viewer)) continue;
            viewer.hidePlayer(plugin, bp);
        }
    }
    
    /**
     * Performs the Secure round trip of "x"; a wrong result or an exception logs a severe message
     * and disables the plugin.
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
