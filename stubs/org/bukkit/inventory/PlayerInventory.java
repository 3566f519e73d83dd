// Stand-in for the Paper API: 0-35 storage (0-8 hotbar), 36-39 boots to helmet, 40 off hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity holder) { super(InventoryType.PLAYER, 41, holder); }

    private int held;

    /**
     * No range check here, unlike Paper, which throws for a slot outside 0-8.
     */
    public void setHeldItemSlot(int slot) { held = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public ItemStack getHelmet() { return getItem(39); }
    public ItemStack getChestplate() { return getItem(38); }
    public ItemStack getLeggings() { return getItem(37); }
    public ItemStack getBoots() { return getItem(36); }
}
