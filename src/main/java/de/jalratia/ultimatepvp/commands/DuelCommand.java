/*
 * Routes /duel to the plugin's duel manager. "accept" and "cancel" act on the caller's pending
 * request, and any other word is taken as an online player's name and sent a request. Tab
 * completion follows the same split: it offers accept and cancel while the caller has a pending
 * request, and otherwise the names of the other online players. Only players can run the command.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor, TabCompleter {
    private final UltimatePVP plugin;
    public DuelCommand(UltimatePVP plugin){ this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { Msg.send(sender, "&cOnly ingame."); return true; }
        if (args.length == 0) { Msg.send(p, "&7Nutze: &e/duel <Spieler> &7| &e/duel accept &7| &e/duel cancel"); return true; }
        // Keywords are matched before the name lookup, so a player named "accept" or "cancel"
        // cannot be challenged by name.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("accept")) { plugin.duels().accept(p); return true; }
        if (sub.equals("cancel")) { plugin.duels().cancel(p); return true; }
        // treat as target name
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { Msg.send(p, "&cPlayer not found."); return true; }
        plugin.duels().request(p, target);
        return true;
    }
    @Override public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> out = new ArrayList<>();
        // Suggestions apply only to the first argument; the console and later arguments get an
        // empty list.
        if (!(sender instanceof Player p) || args.length != 1) return out;
        
        // Prüfe ob Spieler eine aktive Duelanfrage hat
        boolean hasReq = plugin.duels().hasPendingRequest(p.getUniqueId());
        // The choice is either/or: with a request pending, no player names are offered, even
        // though /duel <name> still works. For example, typing "a" yields only "accept", and an
        // empty argument yields both keywords.
        if (hasReq) {
            // Suggeriere "accept" und "cancel"
            if ("accept".startsWith(args[0].toLowerCase())) out.add("accept");
            if ("cancel".startsWith(args[0].toLowerCase())) out.add("cancel");
        } else {
            // Suggeriere Online-Spieler
            String q = args[0].toLowerCase();
            for (Player pl : Bukkit.getOnlinePlayers()) {
                // The caller is left out, so they are not offered their own name.
                if (pl.equals(p)) continue;
                if (pl.getName().toLowerCase().startsWith(q)) out.add(pl.getName());
            }
        }
        return out;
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
