// Stand-in for the Paper API: an open top inventory over the player's own, with the cursor.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;
    private ItemStack cursor;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int s = rawSlot - top.getSize();
        if (top.getType() == InventoryType.CRAFTING) {
            if (rawSlot < 9) return 44 - rawSlot;
            if (rawSlot == 45) return 40;
            s = rawSlot - 9;
        }
        return s < 27 ? s + 9 : s - 27;
    }
}
