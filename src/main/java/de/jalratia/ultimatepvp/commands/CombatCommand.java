/*
 * Lets holders of "helden.combat" switch PvP on or off through plugin.combat(), passing the sender
 * on to setPvPEnabled. Tab completion is handed to TabCompleteUtil. Every path returns true, so
 * Bukkit never prints the registered usage text, and wrong input gets its own usage line instead.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.TabCompleteUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CombatCommand implements CommandExecutor, TabCompleter {

    private final UltimatePVP plugin;

    public CombatCommand(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check comes first, so a sender without it never sees the usage hint.
        if (!sender.hasPermission("helden.combat")) {
            sender.sendMessage("§cYou do not have the permissions.");
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage("§cUsage: /combat <pvpon|pvpoff>");
            return true;
        }
        // Lowercasing makes "PVPON" or "PvPoff" behave like "pvpon" and "pvpoff".
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "pvpon" -> plugin.combat().setPvPEnabled(true, sender);
            case "pvpoff" -> plugin.combat().setPvPEnabled(false, sender);
            default -> sender.sendMessage("§cUsage: /combat <pvpon|pvpoff>");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Completion does not check the permission, so suggestions reach every sender.
        return TabCompleteUtil.completeCombat(args);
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
