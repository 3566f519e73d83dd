/*
 * Answers the /pluginhub, /phub and /license commands with the plugin's name and version, taken
 * from its description. It then sends one of two lines, depending on Boot.isPremium(). Any
 * arguments are accepted and ignored, and true is always returned, so Bukkit never prints the
 * usage text.
 */
package de.jalratia.ultimatepvp.pluginhub;

import de.jalratia.ultimatepvp.Boot;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /pluginhub, /phub and /license: plugin name, version and licence state. The key itself is only
 * read from the config's master-key by Boot.
 */
public class PluginHUB implements CommandExecutor, TabCompleter {

    private final UltimatePVP plugin;

    public PluginHUB(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Msg.send(sender, "&6" + plugin.getDescription().getName() + " &7v" + plugin.getDescription().getVersion());
        if (Boot.isPremium()) {
            Msg.send(sender, "&aMaster-Key gültig: Premium-Features freigeschaltet.");
        } else {
            Msg.send(sender, "&cKein gültiger Master-Key: nur Standard-Features aktiv.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Returning an empty list instead of null stops Bukkit from falling back to suggesting
        // online player names.
        return Collections.emptyList();
    }
}
