/*
 * Handles a player who quits while tagged in combat, using the combat-log config value read on
 * each quit. In "dummy" mode a villager body is spawned where they stood. In "kill-on-logout"
 * mode, the default when the key is missing, the player loses a life and the kill is announced
 * with the last attacker's name if one is known. Their inventory is also dropped where they quit.
 * Any other value does neither. In every case the combat tag is cleared afterwards.
 */
package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.manager.CombatManager;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Combat log only (DuelListener ends duels). "kill-on-logout" counts as a kill: the quitting player
 * loses a life, with the last attacker as killer, and drops the inventory where they quit;
 * "dummy" leaves a dummy body.
 */
public class QuitListener implements Listener {

    private final UltimatePVP plugin;

    public QuitListener(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();
        CombatManager combat = plugin.combat();
        if (!combat.isInCombat(id)) return;

        String mode = plugin.getConfig().getString("combat-log", "kill-on-logout");
        if ("dummy".equalsIgnoreCase(mode)) {
            plugin.dummies().spawnDummy(p);
        } else if ("kill-on-logout".equalsIgnoreCase(mode)) {
            int left = plugin.lives().loseLife(id);

            // A null last attacker leaves killerName null, which removes the killer part from both
            // the Discord report and the broadcast.
            UUID killerId = combat.getLastAttacker(id);
            String killerName = killerId != null ? Bukkit.getOfflinePlayer(killerId).getName() : null;
            plugin.discord().combatLogDeath(killerName, p.getName(), left);
            Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &c" + p.getName() + " &fhat sich im Kampf ausgeloggt"
                    + (killerName != null ? " und wurde von &c" + killerName + " &fgetötet" : "")
                    + "! &7(" + left + " ❤ übrig)"));
            for (ItemStack item : p.getInventory().getContents())
                if (item != null) p.getWorld().dropItemNaturally(p.getLocation(), item);
            // Clearing after the drop means the player does not also keep the dropped items when
            // they rejoin.
            p.getInventory().clear();
        }
        combat.clearCombat(id, false);
    }
}
