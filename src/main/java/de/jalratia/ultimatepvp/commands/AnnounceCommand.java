/*
 * Sends the command arguments as one chat line with a fixed prefix to every online player, and
 * plays a note-block ping for each of them. onCommand itself checks no permission.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AnnounceCommand implements CommandExecutor {


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            Msg.send(sender, "&cPlease enter a message use: /announce <Message>");
            return true;
        }
        // Prefix and message are joined before Msg.comp, so & codes typed in the message are
        // handled the same way as the prefix's codes.
        String message = String.join(" ", args);
        String prefix = "&7&l[&b&lᴀɴᴋüɴᴅɪɢᴜɴɢ&7] ";
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(Msg.comp(prefix + message));
            // The sound plays at each listener's own location with volume 1 and pitch 1, so every
            // player hears it wherever they stand.
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
        }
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
