// Stand-in for the Paper API: two inputs (0, 1) and the result (2).
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {
    public AnvilInventory() { super(InventoryType.ANVIL, 3, null); }
}
