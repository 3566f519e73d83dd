/*
 * Caps cobweb placements per player during combat: each placement asks the cobweb manager for
 * permission and is cancelled with a message naming the limit when refused, while a repeating task
 * started here lets the manager reset its counts after combat.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.manager.CobwebManager;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class CobwebListener implements Listener {

    private final CobwebManager cobwebs;

    /**
     * Each listener instance starts its own timer, first after 20 ticks and then every 20 ticks,
     * so constructing it twice would reset twice as often.
     */
    public CobwebListener(UltimatePVP plugin, CobwebManager cobwebs) {
        this.cobwebs = cobwebs;
        // Resets the counts once combat is over, at the pace of the combat ticker.
        Bukkit.getScheduler().runTaskTimer(plugin, cobwebs::resetOutOfCombat, 20L, 20L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        // Any other placed block passes untouched and is never counted.
        if (e.getBlockPlaced().getType() != Material.COBWEB) return;
        // tryPlace decides; a false answer cancels the placement so the web never appears.
        if (!cobwebs.tryPlace(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
            Msg.send(e.getPlayer(), "&cDu darfst im Kampf nur &f" + cobwebs.getMaxPerCombat() + " &cCobwebs setzen!");
        }
    }
}
