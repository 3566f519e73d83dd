// Stand-in for the Paper API: the view's top inventory is an AnvilInventory.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(InventoryView view, ItemStack result) { super(view, result); }

    @Override public AnvilInventory getInventory() { return (AnvilInventory) view.getTopInventory(); }
}
