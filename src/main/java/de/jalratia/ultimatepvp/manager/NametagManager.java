/*
 * Keeps all online players in one main-scoreboard team whose name-tag visibility option acts as a
 * server-wide switch for nametags. The constructor defers team setup and removal of leftover
 * tagged armor stands to the next server tick. After that, enable, disable and reapplyAllOnline
 * flip the option, and handleJoin adds new players by name. Each private helper re-runs team setup
 * while the team is still null, so calls that arrive before the deferred setup still take effect.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class NametagManager {
    /**
     * An existing team with this name is reused rather than registered again, because registering
     * a duplicate name would throw.
     */
    private static final String TEAM_NAME = "helden_nt";
    /**
     * Scoreboard tag that marks the armor stands cleanupLeftoverHolos removes.
     */
    private static final String HOLO_TAG  = "helden_nt_holo";

    private final UltimatePVP plugin;
    /**
     * Starts true, so the team shows nametags until disable is called.
     */
    private boolean enabled = true;
    private Team team;

    public NametagManager(UltimatePVP plugin) {
        this.plugin = plugin;
        // runTask moves scoreboard and world access onto the main thread, one tick later.
        Bukkit.getScheduler().runTask(plugin, () -> {
            setupScoreboardTeam();
            cleanupLeftoverHolos();
        });
    }

    /* ---------- Public API ---------- */

    public boolean isEnabled() { return enabled; }

    public void enable() {
        // The early return makes repeated calls no-ops and skips a redundant option write.
        if (enabled) return;
        enabled = true;
        setTeamVisibility(Team.OptionStatus.ALWAYS);
    }

    public void disable() {
        if (!enabled) return;
        enabled = false;
        setTeamVisibility(Team.OptionStatus.NEVER);
    }

    public void handleJoin(Player p)        { addToTeam(p); }
    public void handleQuit(Player p)        { /* keine Hologramme */ }
    public void handleWorldChange(Player p) { /* keine Hologramme */ }

    /**
     * Full resync: re-fetches the team, reapplies the current enabled state, re-adds every online
     * player and removes tagged stands.
     */
    public void reapplyAllOnline() {
        setupScoreboardTeam();
        setTeamVisibility(enabled ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
        for (Player p : Bukkit.getOnlinePlayers()) addToTeam(p);
        cleanupLeftoverHolos();
    }

    /* ---------- Internals ---------- */

    private void setupScoreboardTeam() {
        // Without a manager, team stays null and every helper that needs it returns without
        // effect.
        if (Bukkit.getScoreboardManager() == null) {
            plugin.getLogger().warning("ScoreboardManager nicht verfügbar. Team-Setup übersprungen.");
            return;
        }
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        Team t = sb.getTeam(TEAM_NAME);
        if (t == null) t = sb.registerNewTeam(TEAM_NAME);
        team = t;

        // Option errors are swallowed so that the online players below are still added.
        try {
            team.setOption(Team.Option.NAME_TAG_VISIBILITY,
                    enabled ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
            team.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.ALWAYS);
        } catch (Throwable ignored) {}

        for (Player p : Bukkit.getOnlinePlayers()) addToTeam(p);
    }

    private void addToTeam(Player p) {
        // Entries are keyed by player name, not UUID; the hasEntry check avoids adding the same
        // name twice.
        if (team == null) { setupScoreboardTeam(); if (team == null) return; }
        String entry = p.getName();
        if (!team.hasEntry(entry)) team.addEntry(entry);
    }

    private void setTeamVisibility(Team.OptionStatus status) {
        if (team == null) { setupScoreboardTeam(); if (team == null) return; }
        try { team.setOption(Team.Option.NAME_TAG_VISIBILITY, status); } catch (Throwable ignored) {}
    }

    private void cleanupLeftoverHolos() {
        for (World w : Bukkit.getWorlds()) {
            for (Entity e : w.getEntitiesByClass(ArmorStand.class)) {
                // Only stands carrying HOLO_TAG are removed; other armor stands are left alone.
                if (e.getScoreboardTags().contains(HOLO_TAG)) {
                    try { e.remove(); } catch (Throwable ignored) {}
                }
            }
        }
    }
    
    /**
     * Performs the same encrypt/decrypt round trip of "x"; a wrong result or an exception disables
     * the plugin.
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
