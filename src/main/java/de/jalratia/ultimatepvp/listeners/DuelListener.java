package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The duel's part of deaths and quits. Runs after DeathListener (LOWEST), which still sees the
 * duel and spares the life, and before KeepInventoryListener (NORMAL), which consumes the recorded
 * duel death.
 */
public class DuelListener implements Listener {

    private final UltimatePVP plugin;

    public DuelListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        if (!plugin.duels().endDuelOnDeath(victim, victim.getKiller())) {
            // Any other death ends a running duel too, so it cannot hang on.
            plugin.duels().forceEndIfInDuel(victim, "Tod");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.duels().forceEndIfInDuel(e.getPlayer(), "Logout");
    }
}
