package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;

public class TotemBlocker implements Listener {

    private final UltimatePVP plugin;

    public TotemBlocker(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /**
     * "nototem" true: a totem no longer saves a player. The event arrives already cancelled when
     * no totem is held, hence ignoreCancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onResurrect(EntityResurrectEvent event) {
        if (!plugin.getConfig().getBoolean("nototem", false)) return;
        if (!(event.getEntity() instanceof Player player)) return;
        event.setCancelled(true);
        Msg.send(player, "&cTotems sind deaktiviert!");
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
