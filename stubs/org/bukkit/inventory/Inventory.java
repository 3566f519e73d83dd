// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] items;
    private final InventoryHolder holder;
    /**
     * Nothing in this stub adds to this list, while Paper's getViewers lists the players who have
     * the inventory open.
     */
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryType type, int size, InventoryHolder holder) {
        this.type = type;
        this.items = new ItemStack[size];
        this.holder = holder;
    }

    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }
    public InventoryHolder getHolder() { return holder; }
    public List<HumanEntity> getViewers() { return viewers; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { java.util.Arrays.fill(items, null); }
}
