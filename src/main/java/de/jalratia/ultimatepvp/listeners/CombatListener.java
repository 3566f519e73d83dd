/*
 * Turns a hit between two different players into combat state, and limits ender pearls during
 * combat. onHit finds the attacking player, either the direct damager or the player who shot the
 * projectile. Hits between duel opponents pass untouched. While PvP is off, a hit is cancelled and
 * the attacker gets a rate-limited notice; otherwise combat is started or refreshed in the
 * CombatManager. onPearl acts only for players already in combat, so pearls thrown outside a fight
 * are never counted.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.manager.CombatManager;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.UUID;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;

/**
 * Player-vs-player hits start or refresh combat, or are cancelled while PvP is off. Hits between
 * duel opponents are the agreed fight: allowed even with PvP off and never tagged as combat.
 */
public class CombatListener implements Listener {

    private final UltimatePVP plugin;

    public CombatListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips hits another listener has already cancelled, so those neither tag
     * combat nor trigger the PvP-off notice.
     */
    @EventHandler(ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player victim)) return;
        Player attacker = null;
        if (e.getDamager() instanceof Player p) {
            attacker = p;
        } else if (e.getDamager() instanceof Projectile pr && pr.getShooter() instanceof Player p) {
            attacker = p;
        }
        // Own projectiles (e.g. an ender pearl landing) are no fight.
        if (attacker == null || attacker.equals(victim)) return;

        // getOpponent can return null when the attacker is in no duel; calling equals on the
        // victim's id keeps that case false instead of throwing.
        UUID opponent = plugin.duels().getOpponent(attacker.getUniqueId());
        if (victim.getUniqueId().equals(opponent)) return;

        CombatManager combat = plugin.combat();
        if (!combat.isPvPEnabled()) {
            e.setCancelled(true);
            combat.maybeNotifyOncePerMinute(attacker.getUniqueId(), "&cPvP ist aktuell deaktiviert!");
            return;
        }
        combat.startOrRefreshCombat(attacker, victim);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPearl(ProjectileLaunchEvent e) {
        if (!(e.getEntity() instanceof EnderPearl pearl)) return;
        if (!(pearl.getShooter() instanceof Player p)) return;
        CombatManager combat = plugin.combat();
        if (!combat.isInCombat(p.getUniqueId())) return;
        // A negative result from tryConsumePearl means the limit is used up, so the throw is
        // cancelled.
        if (combat.tryConsumePearl(p.getUniqueId()) < 0) {
            e.setCancelled(true);
            Msg.send(p, "&cDu hast dein Enderperlen-Limit für diesen Kampf erreicht!");
        }
    }
}
