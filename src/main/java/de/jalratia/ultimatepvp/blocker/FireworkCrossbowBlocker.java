package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;

public class FireworkCrossbowBlocker implements Listener {

    private final UltimatePVP plugin;

    public FireworkCrossbowBlocker(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /** "nofireworkcrossbow" true: a crossbow does not shoot fireworks. */
    @EventHandler
    public void onShoot(EntityShootBowEvent event) {
        if (!plugin.getConfig().getBoolean("nofireworkcrossbow", false)) return;
        if (event.getBow() == null || event.getBow().getType() != Material.CROSSBOW) return;
        if (!(event.getProjectile() instanceof Firework)) return;
        event.setCancelled(true);
        if (event.getEntity() instanceof Player player)
            Msg.send(player, "&cFeuerwerk mit der Armbrust ist deaktiviert!");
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
