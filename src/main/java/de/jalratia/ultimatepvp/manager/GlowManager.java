/*
 * Makes players glow for a set time at a fixed interval. It reads four config values in the
 * constructor and, when glowing is on, starts a repeating cycle. Each cycle gives the glow to
 * every online player not in combat. Each glow has its own once-per-second task, kept in
 * activeGlows, that ends it after durationSeconds, or sooner on logout or combat. handleLogout
 * lets a player who logs out while glowing lose one life.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class GlowManager {
    private final UltimatePVP plugin;
    private final long intervalTicks;
    private final int durationSeconds;
    private final boolean loseHeartOnLogout;
    private boolean glowingEnabled;

    /**
     * One running task per glowing player. An entry here is what marks a player as glowing for
     * startGlow and handleLogout.
     */
    private final Map<UUID, BukkitRunnable> activeGlows = new HashMap<>();

    public GlowManager(UltimatePVP plugin) {
        this.plugin = plugin;
        this.glowingEnabled = plugin.getConfig().getBoolean("glowing", true);
        // Minutes are turned into ticks: the default of 20 minutes gives 20 × 60 × 20 = 24000
        // ticks between cycles.
        this.intervalTicks = plugin.getConfig().getLong("glow-interval-minutes", 20) * 60 * 20;
        this.durationSeconds = plugin.getConfig().getInt("glow-duration-seconds", 60);
        this.loseHeartOnLogout = plugin.getConfig().getBoolean("glow-lose-heart-on-logout", true);

        if (glowingEnabled) startGlowCycle();
    }

    private void startGlowCycle() {
        new BukkitRunnable() {
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // kein Glow im Kampf
                    if (plugin.combat().isInCombat(player.getUniqueId())) continue;
                    startGlow(player);
                }
            }
        }.runTaskTimer(plugin, 0L, intervalTicks);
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

    private void startGlow(Player player) {
        UUID id = player.getUniqueId();
        // A player who is already glowing keeps the current glow and timer instead of being
        // restarted.
        if (activeGlows.containsKey(id)) return;

        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                durationSeconds * 20, 0, false, false, true));

        Msg.send(player, "&eDu leuchtest nun für &f" + durationSeconds + " Sekunden!");

        BukkitRunnable task = new BukkitRunnable() {
            int timeLeft = durationSeconds;

            public void run() {
                if (!player.isOnline() || plugin.combat().isInCombat(id)) {
                    removeGlow(player);
                    cancel();
                    return;
                }
                // With 60 seconds, the first check comes after 20 ticks and timeLeft reaches 0 on
                // the 60th run, about one minute in.
                timeLeft--;
                if (timeLeft <= 0) {
                    removeGlow(player);
                    cancel();
                }
            }
        };
        task.runTaskTimer(plugin, 20L, 20L); // jede Sekunde checken
        activeGlows.put(id, task);
    }

    public void removeGlow(Player player) {
        UUID id = player.getUniqueId();
        player.removePotionEffect(PotionEffectType.GLOWING);
        Msg.send(player, "&7Dein &eGlow &7ist nun vorbei.");
        // Removing the map entry here lets the next cycle start a new glow for this player.
        BukkitRunnable task = activeGlows.remove(id);
        if (task != null) task.cancel();
    }

    public void handleLogout(Player player) {
        UUID id = player.getUniqueId();
        // Only a player with an active glow task is handled, so a logout outside a glow costs
        // nothing.
        if (activeGlows.containsKey(id)) {
            removeGlow(player);
            if (loseHeartOnLogout) {
                int lives = plugin.lives().getLives(id);
                // The life count is floored at 0, so a player with 0 lives stays at 0.
                plugin.lives().setLives(id, Math.max(0, lives - 1));
                Msg.send(player, "&cDu hast beim Ausloggen ein &4❤ &cverloren!");
            }
        }
    }
}
