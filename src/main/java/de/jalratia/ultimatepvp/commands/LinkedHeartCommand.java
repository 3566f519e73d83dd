/*
 * Reports a player's linked-heart status using texts from the language manager. The checks run in
 * order: feature enabled, then remaining lives, then partner. A player with lives left sees the
 * count, and one at zero sees the partner's name or a not-active message. Senders that are not
 * players get the only-ingame text.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Befehl für Linked Hearts
 */
public class LinkedHeartCommand implements CommandExecutor {

    private final UltimatePVP plugin;

    public LinkedHeartCommand(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            // A disabled feature returns before lives or the partner are looked up.
            if (!plugin.isLinkedHeartEnabled()) {
                Msg.send(player, plugin.getLangManager().get("linked_heart_disabled"));
                return true;
            }

            UUID self = player.getUniqueId();
            int lives = plugin.lives().getLives(self);

            // The partner is looked up only when lives is zero or below. For example, 3 lives
            // sends "linked_heart_lives_remaining" with {lives} set to "3", while 0 lives goes on
            // to the partner check.
            if (lives > 0) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("lives", String.valueOf(lives));
                Msg.send(player, plugin.getLangManager().get("linked_heart_lives_remaining", placeholders));
                return true;
            }

            UUID partner = plugin.linkedHearts().getPartner(self);
            // A null partner means no link is recorded for this player, which gives the not-active
            // message.
            if (partner == null) {
                Msg.send(player, plugin.getLangManager().get("linked_heart_not_active"));
                return true;
            }

            OfflinePlayer offlinePartner = Bukkit.getOfflinePlayer(partner);
            // getName can be null for a player the server has no name for, and then the raw UUID
            // string is shown instead.
            String partnerName = offlinePartner != null && offlinePartner.getName() != null
                    ? offlinePartner.getName()
                    : partner.toString();

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("partner", partnerName);
            Msg.send(player, plugin.getLangManager().get("linked_heart_partner", placeholders));
            return true;
        }
        Msg.send(sender, plugin.getLangManager().get("linked_heart_only_ingame"));
        return true;
    }

    /**
     * Round-trips "x" through Secure and disables the plugin on a mismatch or an exception.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
