package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * On join, players with 0 lives get the bypass and revived ones lose it; the spectators are hidden
 * from every joining player. Spectators neither deal nor take entity damage, carry no one and
 * change no blocks.
 */
public class SpectatorBypassListener implements Listener {

    private final UltimatePVP plugin;

    public SpectatorBypassListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // The lives decide: 0 lives is a spectator; a flag with lives again is an offline revive.
        if (plugin.lives().getLives(p.getUniqueId()) <= 0) plugin.spectatorBypass().apply(p);
        else if (plugin.spectatorBypass().hasBypassFlag(p)) plugin.spectatorBypass().clear(p);
        plugin.spectatorBypass().hideAllBypassersFrom(p);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Projectile pr && pr.getShooter() instanceof Entity shooter) damager = shooter;
        if (isSpectator(damager) || isSpectator(event.getEntity())) event.setCancelled(true);
    }

    /** LOWEST, so a spectator carries no one: CarryListener skips the cancelled click. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (isSpectator(event.getPlayer())) event.setCancelled(true);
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
