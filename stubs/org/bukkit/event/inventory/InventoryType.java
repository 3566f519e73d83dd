// Stand-in for the Paper API.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, ANVIL, SMITHING, CRAFTING, PLAYER;

    public enum SlotType { RESULT, ARMOR, CONTAINER }
}
