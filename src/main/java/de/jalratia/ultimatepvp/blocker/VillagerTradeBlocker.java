package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.Bukkit;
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

    /**
     * Round-trips "x" through Secure; a mismatch or any exception disables the whole plugin.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
