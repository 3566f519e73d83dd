/*
 * Watches the three ways a player equips armour: a click on an armour slot, a shift-click out of
 * their own inventory, and a right-click with the piece in hand. Each path works out the target
 * slot, checks whether a piece is already worn and whether that slot is locked, then either
 * cancels with a message naming the time left or calls lockIfWanted. lockIfWanted starts a lock
 * only when the player's own /settings toggle is on, so the manager's global switch and the
 * per-player setting must both allow it.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.manager.ArmorLockManager;
import de.jalratia.ultimatepvp.manager.ArmorLockManager.ArmorSlot;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Putting on an armour piece (cursor into the armour slot, shift-click, right-click) locks its
 * slot when the player's setting allows; taking a locked piece off is cancelled. Built before the
 * managers, so they are fetched from the plugin on each event.
 */
public class ArmorLockListener implements Listener {

    private final UltimatePVP plugin;

    public ArmorLockListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        ArmorLockManager lock = plugin.armorLock();
        // Null while the manager has not been created yet; a globally disabled lock skips every
        // check.
        if (lock == null || !lock.isEnabled()) return;

        if (e.getSlotType() == InventoryType.SlotType.ARMOR) {
            ArmorSlot slot = slotOf(e.getSlot());
            // Armour-type slots other than 36 to 39 are left alone.
            if (slot == null) return;
            // A filled, locked slot rejects every click, so the piece can be neither taken off nor
            // swapped; an empty locked slot accepts a new piece.
            if (!isEmpty(e.getCurrentItem()) && lock.isLocked(p.getUniqueId(), slot)) {
                e.setCancelled(true);
                sendLocked(p, lock, slot);
                return;
            }
            ItemStack cursor = e.getCursor();
            // Only a cursor item that fits this very slot starts a lock, for example a helmet
            // dropped on slot 39, not boots dropped there.
            if (!isEmpty(cursor) && ArmorLockManager.guessFromMaterial(cursor.getType()) == slot) {
                lockIfWanted(p, lock, slot);
            }
            return;
        }

        // Shift-click from the own inventory equips into an empty matching slot.
        if (e.isShiftClick() && e.getView().getTopInventory().getType() == InventoryType.CRAFTING) {
            ItemStack item = e.getCurrentItem();
            if (isEmpty(item)) return;
            ArmorSlot slot = ArmorLockManager.guessFromMaterial(item.getType());
            // Shift-click equips only into an empty slot; if one is worn the item goes elsewhere
            // and nothing is locked.
            if (slot != null && isEmpty(worn(p.getInventory(), slot))) {
                lockIfWanted(p, lock, slot);
            }
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = e.getItem();
        if (isEmpty(item)) return;
        ArmorSlot slot = ArmorLockManager.guessFromMaterial(item.getType());
        ArmorLockManager lock = plugin.armorLock();
        // Non-armour items return here before the manager is looked up at all.
        if (slot == null || lock == null || !lock.isEnabled()) return;

        Player p = e.getPlayer();
        // Empty slot: the right-click will equip the piece, so it gets locked. Worn and unlocked:
        // the swap goes ahead without a new lock.
        if (isEmpty(worn(p.getInventory(), slot))) {
            lockIfWanted(p, lock, slot);
        } else if (lock.isLocked(p.getUniqueId(), slot)) {
            // Right-click would swap the locked piece out.
            e.setCancelled(true);
            sendLocked(p, lock, slot);
        }
    }

    private void lockIfWanted(Player p, ArmorLockManager lock, ArmorSlot slot) {
        // The per-player setting flipped by /settings; when it is off the piece is equipped but
        // never locked.
        if (plugin.settingsManager().isArmorLockEnabled(p.getUniqueId())) {
            lock.startLock(p, slot);
        }
    }

    private void sendLocked(Player p, ArmorLockManager lock, ArmorSlot slot) {
        Msg.send(p, "&cDein &6" + ArmorLockManager.displayName(slot) + " &cist noch &f"
                + lock.remainingText(p.getUniqueId(), slot) + " &cgesperrt!");
    }

    /** Armour slots of the player inventory: 39 helmet, 38 chestplate, 37 leggings, 36 boots. */
    private static ArmorSlot slotOf(int index) {
        // For example a click on index 38 resolves to CHESTPLATE; the offhand and hotbar indices
        // resolve to null.
        return switch (index) {
            case 39 -> ArmorSlot.HELMET;
            case 38 -> ArmorSlot.CHESTPLATE;
            case 37 -> ArmorSlot.LEGGINGS;
            case 36 -> ArmorSlot.BOOTS;
            default -> null;
        };
    }

    private static ItemStack worn(PlayerInventory inv, ArmorSlot slot) {
        // No default is needed because the switch covers all four ArmorSlot constants; a new
        // constant would stop this from compiling.
        return switch (slot) {
            case HELMET -> inv.getHelmet();
            case CHESTPLATE -> inv.getChestplate();
            case LEGGINGS -> inv.getLeggings();
            case BOOTS -> inv.getBoots();
        };
    }

    private static boolean isEmpty(ItemStack item) {
        // Null and air both count as no item, since Bukkit reports empty slots either way.
        return item == null || item.getType().isAir();
    }
}
