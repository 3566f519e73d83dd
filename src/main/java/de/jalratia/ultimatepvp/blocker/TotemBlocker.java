package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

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

    /** Secure's round-trip check; a failure disables the whole plugin. */
    public void loadConfigChecks(UltimatePVP plugin) {
        Secure.selfTest(plugin);
    }
}
