/*
 * Replies to /discord with the configured invite link, or with a disabled notice when
 * "commands.discord" is false.
 */
package de.jalratia.ultimatepvp.links;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DiscordCommand implements CommandExecutor {

    private final UltimatePVP plugin;

    public DiscordCommand(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Defaults to true, so the command works when the key is missing.
        if (!plugin.getConfig().getBoolean("commands.discord", true)) {
            Msg.send(sender, "&cDieser Befehl ist deaktiviert.");
            return true;
        }
        // The built-in invite is used only when "discord-link" is absent from the config.
        Msg.send(sender, "&9Discord: &b" + plugin.getConfig().getString("discord-link", "https://discord.gg/helden"));
        // Always true, so Bukkit never prints usage for this command.
        return true;
    }
}
