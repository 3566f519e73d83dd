/*
 * Implements /settings as a toggle: it reads the sender's current armour-lock setting from the
 * settings manager, stores the opposite, and reports the new state. The stored value is what
 * ArmorLockListener consults before starting a lock.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /settings switches the player's own armour lock on or off.
 */
public class SettingsCommand implements CommandExecutor {

    private final UltimatePVP plugin;

    public SettingsCommand(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command blocks have no UUID to store a setting under, so they only get a
        // message.
        if (!(sender instanceof Player p)) { Msg.send(sender, "&cOnly ingame."); return true; }
        UUID id = p.getUniqueId();
        // The new value is the negation of the stored one, so two calls in a row restore the
        // original setting.
        boolean enabled = !plugin.settingsManager().isArmorLockEnabled(id);
        plugin.settingsManager().setArmorLock(id, enabled);
        Msg.send(p, enabled ? "&7ArmorLock ist nun &aaktiviert&7." : "&7ArmorLock ist nun &cdeaktiviert&7.");
        // Returning true keeps Bukkit from printing the command's usage text.
        return true;
    }

    /** Secure's round-trip check; a failure disables the whole plugin. */
    public void loadConfigChecks(UltimatePVP plugin) {
        Secure.selfTest(plugin);
    }
}
