/*
 * Handles the villager dummies left by players who quit in combat. When a tracked dummy dies, its
 * drops are cleared and its owner loses one life. The kill is then reported to Discord and
 * broadcast, and recorded for DummyJoinListener. Right-clicks on a dummy are cancelled.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * A killed dummy costs its offline owner a life; the owner learns it on rejoin (DummyJoinListener).
 */
public class DummyListener implements Listener {

    private final UltimatePVP plugin;

    public DummyListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDummyDeath(EntityDeathEvent e) {
        UUID owner = plugin.dummies().ownerOf(e.getEntity());
        // Entities that are not tracked dummies, including ordinary villagers, keep their normal
        // death handling and drops.
        if (owner == null) return;
        e.getDrops().clear();

        Player killer = e.getEntity().getKiller();
        String killerName = killer != null ? killer.getName() : null;
        String ownerName = Bukkit.getOfflinePlayer(owner).getName();
        int left = plugin.lives().loseLife(owner);
        plugin.discord().dummyKill(killerName, ownerName, left);
        // markKilled stops tracking the dummy and stores the killer name, or an empty string when
        // there is none, for the owner's next join.
        plugin.dummies().markKilled(owner, killerName);
        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &fDer Dummy von &c" + ownerName + " &fwurde"
                + (killerName != null ? " von &c" + killerName : "") + " &fgetötet! &7(" + left + " ❤ übrig)"));
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e) {
        // No trading with a dummy.
        if (plugin.dummies().ownerOf(e.getRightClicked()) != null) e.setCancelled(true);
    }
}
