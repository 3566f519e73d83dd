/*
 * Cancels crossbow shots whose projectile is a firework when "nofireworkcrossbow" is set, and
 * tells a player shooter why; loadConfigChecks only runs Secure's self-test.
 */
package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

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
        // Default false, so without the key in the config nothing is blocked.
        if (!plugin.getConfig().getBoolean("nofireworkcrossbow", false)) return;
        // The event also fires for bows and for shots where no bow item is reported, and both pass
        // through.
        if (event.getBow() == null || event.getBow().getType() != Material.CROSSBOW) return;
        if (!(event.getProjectile() instanceof Firework)) return;
        event.setCancelled(true);
        // Mobs can fire crossbows too; they are blocked the same way but get no message.
        if (event.getEntity() instanceof Player player)
            Msg.send(player, "&cFeuerwerk mit der Armbrust ist deaktiviert!");
    }

    /** Secure's round-trip check; a failure disables the whole plugin. */
    public void loadConfigChecks(UltimatePVP plugin) {
        Secure.selfTest(plugin);
    }
}
