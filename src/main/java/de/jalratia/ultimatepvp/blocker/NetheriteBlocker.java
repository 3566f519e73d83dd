package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.ItemStack;

/**
 * "nonetherite" true: the smithing table shows no netherite result, so no netherite gear can be
 * made.
 */
public class NetheriteBlocker implements Listener {

    private final UltimatePVP plugin;

    public NetheriteBlocker(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        if (!plugin.getConfig().getBoolean("nonetherite", false)) return;
        ItemStack result = event.getResult();
        if (result == null || !result.getType().name().startsWith("NETHERITE_")) return;
        event.setResult(null); // Kein Ergebnis => Netherite nicht herstellbar
        for (HumanEntity viewer : event.getInventory().getViewers()) {
            if (viewer instanceof Player player) Msg.send(player, "&cNetherite ist deaktiviert!");
        }
    }

    /** Secure's round-trip check; a failure disables the whole plugin. */
    public void loadConfigChecks(UltimatePVP plugin) {
        Secure.selfTest(plugin);
    }
}
