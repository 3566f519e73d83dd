// Stand-in for the Paper API: a plugin.yml command; refused while its plugin is disabled.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private static final String ERROR = "\u00A7cAn internal error occurred while attempting to perform this command";
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        String plugin = owner.getDescription().getFullName();
        // Paper throws a CommandException here, which its dispatcher logs and answers with this
        // message; this stub does both itself.
        if (!owner.isEnabled()) {
            Bukkit.getLogger().severe("Cannot execute command '" + label + "' in plugin " + plugin + " - plugin is disabled.");
            sender.sendMessage(ERROR);
            return false;
        }
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
            return true;
        }
        boolean ok;
        try {
            ok = executor != null && executor.onCommand(sender, this, label, args);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + plugin, t);
            sender.sendMessage(ERROR);
            return false;
        }
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owner.isEnabled() || getPermission() != null && !sender.hasPermission(getPermission())) return List.of();
        TabCompleter c = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> out = c != null ? c.onTabComplete(sender, this, alias, args) : null;
        return out != null ? out : super.tabComplete(sender, alias, args);
    }
}
