package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * A duel death, and an eliminated spectator's death, keep inventory and levels. Runs after
 * DuelListener has recorded the duel death.
 */
public class KeepInventoryListener implements Listener {

    private final UltimatePVP plugin;

    public KeepInventoryListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        UUID id = event.getEntity().getUniqueId();
        if (!plugin.spectatorBypass().isBypassing(id) && !plugin.duels().consumeDuelDeath(id)) return;
        event.setKeepInventory(true);
        event.getDrops().clear();
        event.setKeepLevel(true);
        event.setDroppedExp(0);
    }
}
