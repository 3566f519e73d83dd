/*
 * Runs the teleporter item for spectators. A right-click with it opens a TeleporterGUI, and a
 * click inside that inventory teleports the clicker to the player mapped to the clicked slot. Both
 * handlers cancel the event first, so the item is never used the normal way and nothing in the
 * menu can be moved.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.gui.TeleporterGUI;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Right-click with the teleporter opens the player selection; a click on a head teleports there.
 */
public class TeleporterListener implements Listener {

    private final UltimatePVP plugin;

    public TeleporterListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!TeleporterGUI.isTeleporter(event.getItem())) return;
        // Cancelling before the bypass check means a revived player who still holds the item gets
        // no normal use of it either.
        event.setCancelled(true);
        Player p = event.getPlayer();
        // Nach einem Revive gilt der Kompass nicht mehr
        if (!plugin.spectatorBypass().isBypassing(p.getUniqueId())) return;
        TeleporterGUI.open(plugin, p);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TeleporterGUI gui)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // getRawSlot names the slot across the whole view; when target returns null for a slot
        // without a player, the click is ignored and the menu stays open.
        UUID id = gui.target(event.getRawSlot());
        if (id == null) return;
        p.closeInventory();
        Player target = Bukkit.getPlayer(id);
        // The chosen player may have left after the menu was built, so the id is looked up again
        // when the click happens.
        if (target == null || !target.isOnline()) {
            Msg.send(p, "&cDieser Spieler ist nicht mehr online.");
            return;
        }
        p.teleport(target.getLocation());
        Msg.send(p, "&7Teleportiert zu &f" + target.getName() + "&7.");
    }
}
