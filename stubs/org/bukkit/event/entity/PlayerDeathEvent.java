// Stand-in for the Paper API: a player's death; the inventory is cleared afterwards unless kept.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) { super(player, drops); }

    @Override public Player getEntity() { return (Player) entity; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keep) { keepInventory = keep; }
    public void setKeepLevel(boolean keep) {}
}
