package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * A death costs one life, except a death by the duel opponent. LOWEST, so the duel is still
 * running here; DuelListener ends it afterwards. At 0 lives the player becomes a spectator
 * once respawned.
 */
public class DeathListener implements Listener {

    private final UltimatePVP plugin;

    public DeathListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        UUID id = victim.getUniqueId();

        // Eliminierte Zuschauer verlieren nichts mehr
        if (plugin.spectatorBypass().isBypassing(id)) return;
        // Duell-Tod: kein Herzverlust
        if (killer != null && plugin.duels().isInDuel(id)
                && killer.getUniqueId().equals(plugin.duels().getOpponent(id))) return;

        int left = plugin.lives().loseLife(id);
        plugin.discord().pvPKill(killer != null ? killer.getName() : null, victim.getName(), left, left == 0);
    }

    /** Applied after the respawn: on the death screen flight, effects and items would be lost. */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player p = event.getPlayer();
        if (plugin.lives().getLives(p.getUniqueId()) > 0) return;
        Bukkit.getScheduler().runTask(plugin, () -> plugin.spectatorBypass().apply(p));
    }
}
