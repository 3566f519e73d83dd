/*
 * Sends each player joining for the first time to a SpawnScatterManager built once in the
 * constructor. It passes a one-element list and null to scatterAllPlayersAsync.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.manager.SpawnScatterManager;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** A player's first join on this server scatters them to a safe random spot. */
public class SpawnScatterListener implements Listener {

    private final SpawnScatterManager scatter;

    public SpawnScatterListener(UltimatePVP plugin) {
        this.scatter = new SpawnScatterManager(plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // hasPlayedBefore is false only on a player's first join, so returning players keep their
        // saved position.
        if (p.hasPlayedBefore()) return;
        scatter.scatterAllPlayersAsync(List.of(p), null);
    }
}
