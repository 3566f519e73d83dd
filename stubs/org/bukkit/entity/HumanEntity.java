// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView crafting = new InventoryView(new Inventory(InventoryType.CRAFTING, 5, this), inventory, this);
    private InventoryView view = crafting;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(Location location, UUID uuid) { super(location, uuid); }

    @Override public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return view; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }

    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new InventoryView(inv, inventory, this);
        inv.getViewers().add(this);
        return view;
    }

    /**
     * No InventoryCloseEvent is fired here, unlike Paper. This only removes the entity from the
     * viewers and restores the crafting view.
     */
    public void closeInventory() {
        view.getTopInventory().getViewers().remove(this);
        view = crafting;
    }
}
