/*
 * On each join, removes any dummy still standing for the player and tells them, once, if their
 * dummy was killed while they were away.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * On rejoin the player's dummy goes; if it was killed, the player hears it. SpectatorBypassListener
 * eliminates them at 0 lives.
 */
public class DummyJoinListener implements Listener {

    private final UltimatePVP plugin;

    public DummyJoinListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();
        // Removal runs before consumeKill, so the body is gone whether or not it died; consumeKill
        // deletes the record, so the message comes only on the first join after the kill.
        plugin.dummies().removeDummy(id);
        String killer = plugin.dummies().consumeKill(id);
        if (killer == null) return;
        // An empty killer name means no killer was known, so the "by" part is left out.
        Msg.send(p, "&cDein Dummy wurde " + (killer.isEmpty() ? "" : "von &f" + killer + " &c")
                + "getötet. Du hast ein &4❤ &cverloren!");
    }
}
