/*
 * Shows the joined arguments as a screen title to every online player. A fixed header is the main
 * title and the message is the subtitle, and an experience-orb sound plays with it. One timing
 * object is built per command and shared by every title sent.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.time.Duration;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BigAnnounceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            Msg.send(sender, "&cPlease enter a message use: /bigannounce <Message>");
            return true;
        }
        String message = String.join(" ", args);
        // Fade in 0.5 s, stay 3.5 s, fade out 1 s, so each title is visible for about 5 s in all.
        Title.Times times = Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3500), Duration.ofMillis(1000));
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The message goes in the subtitle line under the constant header, each converted by
            // Msg.comp.
            p.showTitle(Title.title(Msg.comp("&6&l>> &e&lANNOUNCEMENT &6&l<<"), Msg.comp(message), times));
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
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
