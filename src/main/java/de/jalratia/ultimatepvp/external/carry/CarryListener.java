package de.jalratia.ultimatepvp.external.carry;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Sneaking with an empty main hand, a right-click on a player or mob picks it up. While carrying,
 * a right-click on any entity, or a sneaking right-click on anything, puts it down.
 */
public class CarryListener implements Listener {

    private final SimpleCarryOn carryOn;

    public CarryListener(SimpleCarryOn carryOn) {
        this.carryOn = carryOn;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // The event comes once per hand; only the main hand counts.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player p = event.getPlayer();
        if (carryOn.isCarrying(p)) {
            carryOn.putDown(p);
            event.setCancelled(true);
            return;
        }
        if (!p.isSneaking() || !p.getInventory().getItemInMainHand().getType().isAir()) return;
        Entity target = event.getRightClicked();
        if (!(target instanceof LivingEntity) || target instanceof ArmorStand) return;
        if (carryOn.isCarried(target) || carryOn.isCarried(p)) return;
        carryOn.pickUp(p, target);
        event.setCancelled(true);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player p = event.getPlayer();
        if (!p.isSneaking() || !carryOn.isCarrying(p)) return;
        carryOn.putDown(p);
        event.setCancelled(true);
    }
}
