/*
 * Cancels every command typed by a player the combat manager reports as in combat, and tells them
 * how many seconds remain.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.manager.CombatManager;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Blocks every command a player types while in combat.
 */
public class CombatCommandBlockListener implements Listener {

    private final UltimatePVP plugin;

    public CombatCommandBlockListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /**
     * Commands already cancelled by another plugin produce no second message.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        // Fetched on each event rather than stored, so the listener can be built before the
        // manager exists.
        CombatManager combat = plugin.combat();
        if (!combat.isInCombat(p.getUniqueId())) return;
        // The preprocess event fires before dispatch, so cancelling here means the command never
        // runs.
        e.setCancelled(true);
        Msg.send(p, "&cDu bist im Kampf und kannst keine Befehle nutzen! &7(noch &f"
                + combat.remainingSeconds(p.getUniqueId()) + " s&7)");
    }
}
