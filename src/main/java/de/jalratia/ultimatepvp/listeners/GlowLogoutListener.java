/*
 * Forwards each player quit to plugin.glow().handleLogout. The manager is looked up through the
 * plugin on every event, so the listener holds no reference of its own.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class GlowLogoutListener implements Listener {

    private final UltimatePVP plugin;

    public GlowLogoutListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.glow().handleLogout(e.getPlayer());
    }
}
