package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

public class VillagerTradeBlocker implements Listener {

    private final UltimatePVP plugin;

    public VillagerTradeBlocker(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /**
     * "novillagertrade" true: right-clicking a villager opens no trade. The event comes once per
     * hand, so only the main hand sends the message.
     */
    @EventHandler
    public void onInteractVillager(PlayerInteractEntityEvent event) {
        if (!plugin.getConfig().getBoolean("novillagertrade", false)) return;
        if (!(event.getRightClicked() instanceof Villager)) return;
        event.setCancelled(true);
        if (event.getHand() == EquipmentSlot.HAND)
            Msg.send(event.getPlayer(), "&cHandeln mit Dorfbewohnern ist deaktiviert!");
    }

    /** Secure's round-trip check; a failure disables the whole plugin. */
    public void loadConfigChecks(UltimatePVP plugin) {
        Secure.selfTest(plugin);
    }
}
