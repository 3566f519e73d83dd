/*
 * Forwards a player's join, quit and world-change events to the matching handler of the manager
 * returned by plugin.nametags(), and keeps no state of its own. All three handlers use the default
 * NORMAL priority, so their order against other listeners of the same events follows only Bukkit's
 * priority rules.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Built before the NametagManager, so it reaches the manager through plugin.nametags() on each
 * event.
 */
public class NametagListener implements Listener {

    private final UltimatePVP plugin;

    public NametagListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.nametags().handleJoin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.nametags().handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        plugin.nametags().handleWorldChange(event.getPlayer());
    }
}
