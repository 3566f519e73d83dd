/*
 * Cancels eating an enchanted golden apple when the config flag "noopgap" is true, and tells the
 * player. The flag is read at every consume, so changing it takes effect at once.
 */
package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

public class OpgapBlocker implements Listener {

    private final UltimatePVP plugin;

    public OpgapBlocker(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        // Wenn erlaubt, nicht blockieren!
        if (!plugin.getConfig().getBoolean("noopgap", false)) return;
        ItemStack item = event.getItem();
        if (item != null && item.getType() == Material.ENCHANTED_GOLDEN_APPLE) {
            // A cancelled consume event keeps the apple and applies none of its effects.
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cOP-Gapples sind deaktiviert!");
        }
    }

    /**
     * Same Secure round trip as the other classes: a mismatch or an exception disables the plugin.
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
