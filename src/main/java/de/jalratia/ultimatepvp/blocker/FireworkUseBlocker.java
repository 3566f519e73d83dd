/*
 * Cancels right-clicks that hold a firework rocket when "nofireworks" is set and tells the player
 * why; loadConfigChecks only runs Secure's self-test.
 */
package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class FireworkUseBlocker implements Listener {

    private final UltimatePVP plugin;

    public FireworkUseBlocker(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /** "nofireworks" true: a firework rocket can't be used, neither to boost flight nor to launch. */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (!plugin.getConfig().getBoolean("nofireworks", false)) return;
        // Left clicks and physical actions such as stepping on plates are not checked.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = event.getItem();
        // getItem is null when the hand used is empty.
        if (item == null || item.getType() != Material.FIREWORK_ROCKET) return;
        // Cancelling the interaction stops both the elytra boost and placing the rocket against a
        // block.
        event.setCancelled(true);
        Msg.send(event.getPlayer(), "&cFeuerwerk ist deaktiviert!");
    }

    /** Secure's round-trip check; a failure disables the whole plugin. */
    public void loadConfigChecks(UltimatePVP plugin) {
        Secure.selfTest(plugin);
    }
}
