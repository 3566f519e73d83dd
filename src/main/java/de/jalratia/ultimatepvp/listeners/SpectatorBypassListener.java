package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Reapplies the bypass to flagged players on join and hides the spectators from every joining
 * player. Spectators neither deal nor take entity damage and change no blocks.
 */
public class SpectatorBypassListener implements Listener {

    private final UltimatePVP plugin;

    public SpectatorBypassListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        if (plugin.spectatorBypass().hasBypassFlag(p)) plugin.spectatorBypass().apply(p);
        plugin.spectatorBypass().hideAllBypassersFrom(p);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Projectile pr && pr.getShooter() instanceof Entity shooter) damager = shooter;
        if (isSpectator(damager) || isSpectator(event.getEntity())) event.setCancelled(true);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (isSpectator(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (isSpectator(event.getPlayer())) event.setCancelled(true);
    }

    private boolean isSpectator(Entity e) {
        return e instanceof Player p && plugin.spectatorBypass().isBypassing(p.getUniqueId());
    }
}
