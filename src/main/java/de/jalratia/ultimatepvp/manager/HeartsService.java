/*
 * Every two seconds, a repeating main-thread task writes one action-bar line to each online
 * player. It picks the line through a fixed order of checks: players in combat are skipped,
 * bypassing spectators get an empty bar, and players with lives above zero get a hearts bar.
 * Players at zero lives get a linked-status line naming their partner, or "Nicht Aktiv" if they
 * have none. startTicker cancels any earlier task first, so a second call replaces the ticker
 * instead of adding one; stopTicker ends it.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;
import de.jalratia.ultimatepvp.utils.TextureGlyphs;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class HeartsService {

    private final UltimatePVP plugin;
    /**
     * Handle of the running timer; it is null while no ticker is active, which stopTicker relies
     * on.
     */
    private BukkitTask task;

    public HeartsService(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /** Startet den 2-Sekunden-ActionBar-Ticker. */
    public void startTicker() {
        // Cancelling first keeps at most one timer per service; without it, a repeated call would
        // send two bars each cycle.
        stopTicker();

        // jede 40 Ticks = 2s
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Runs on the main thread after a 20-tick delay, then every 40 ticks; each player gets
            // at most one bar per run.
            for (Player p : Bukkit.getOnlinePlayers()) {
                UUID id = p.getUniqueId();

                // 1) Kampf blockiert immer
                if (plugin.combat() != null && plugin.combat().isInCombat(id)) {
                    // No bar is sent to players in combat; if plugin.combat() returns null, this
                    // check is passed and the normal bar follows.
                    continue;
                }

                // 2) Spectator-Bypass → ActionBar leeren
                if (plugin.spectatorBypass().isBypassing(id)) {
                    p.sendActionBar(Component.empty());
                    continue;
                }

                // For example, 3 lives shows heartsBar(3), while 0 or fewer lives falls through to
                // the partner line below.
                int lives = plugin.lives().getLives(id);

                // 3) Lebende: Herzen
                if (lives > 0) {
                    p.sendActionBar(Component.text(TextureGlyphs.heartsBar(lives)));
                    continue;
                }

                UUID partnerId = plugin.linkedHearts().getPartner(id);

                // 4.1) Gelinkt: Widget + Partnername (oder "Partner", wenn unbekannt)
                if (partnerId != null) {
                    OfflinePlayer off = Bukkit.getOfflinePlayer(partnerId);
                    // The literal "Partner" is shown when the server has no stored name for that
                    // UUID, e.g. a partner who never joined.
                    String partnerName = (off != null && off.getName() != null) ? off.getName() : "Partner";

                    String line = "&6" + TextureGlyphs.linkedIcon()
                            + " &7| &7&l" + partnerName;

                    p.sendActionBar(Msg.comp(line));
                    continue;
                }

                // 4.2) Nicht gelinkt: Widget + "Nicht Aktiv"
                String line = "&6" + TextureGlyphs.linkedIcon()
                        + " &7| &7&lNicht Aktiv";
                p.sendActionBar(Msg.comp(line));
            }
        }, 20L, 40L);
    }

    /**
     * Encrypts "x", decrypts it and compares; a mismatch or any exception logs a severe message
     * and disables the whole plugin.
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

    public void stopTicker() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
