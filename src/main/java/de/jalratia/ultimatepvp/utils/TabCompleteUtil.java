/*
 * Supplies tab-completion lists for the plugin's commands. The lists hold fixed subcommand names,
 * choices such as on/off and start/check/auto, life counts 1 to 3, and the names of online
 * players. Each list passes through filter, which keeps the entries that start with the typed text
 * regardless of case. Any argument position that is not handled returns an empty list.
 */
package de.jalratia.ultimatepvp.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TabCompleteUtil {

    private static final List<String> ONE_TO_THREE = Arrays.asList("1", "2", "3");
    // Filtert Optionen nach Anfang der Eingabe (ohne Groß-/Kleinschreibung)
    public static List<String> filter(String input, List<String> options) {
        // Locale.ROOT keeps lowercasing the same under every default locale, and an empty input
        // matches every option.
        String q = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(q))
                .collect(Collectors.toList());
    }
    // Online Player Liste
    private static List<String> onlinePlayers() {
        // The list is built again on each call, so it shows the players online at the moment of
        // completion.
        List<String> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
        return list;
    }
     // /helden TabComplete-Logik
	public static List<String> completeHelden(CommandSender sender, Command cmd, String alias, String[] args) {
		// args holds the words typed after the command, so a length of 1 means the subcommand
		// itself is being typed.
		if (args.length == 1) {
			return filter(args[0], Arrays.asList(
					"addlive","removelive","setlives","checklives","revive","linkedheart","nametags"
			));
		}
		// The subcommand is lowercased once, so "SetLives" matches the branches below.
		String sub = args[0].toLowerCase(Locale.ROOT);
		if (sub.equals("nametags")) {
			if (args.length == 2) {
				return filter(args[1], Arrays.asList("on","off"));
			}
			return Collections.emptyList();
		}
		// For these subcommands the second word is a target player, and only addlive, removelive
		// and setlives go on to a third word.
		if ((sub.equals("addlive")||sub.equals("removelive")||sub.equals("setlives")
				||sub.equals("checklives")||sub.equals("revive")) && args.length == 2) {
			return filter(args[1], onlinePlayers());
		}
		// The third word is a count offered as 1, 2 or 3, as in "setlives P1 2".
		if ((sub.equals("addlive")||sub.equals("removelive")||sub.equals("setlives")) && args.length == 3) {
			return filter(args[2], ONE_TO_THREE);
		}
		if (sub.equals("linkedheart")) {
			if (args.length == 2) return filter(args[1], Arrays.asList("start","check","auto"));
			// start and check take a player as the third word, and only start takes a second
			// player as the fourth word, as in "linkedheart start P1 P2"; auto gets nothing more.
			if (args.length == 3 && (args[1].equalsIgnoreCase("start") || args[1].equalsIgnoreCase("check"))) {
				return filter(args[2], onlinePlayers());
			}
			if (args.length == 4 && args[1].equalsIgnoreCase("start")) {
				return filter(args[3], onlinePlayers());
			}
		}
		return Collections.emptyList();
	}
	
    // pvpon / pvpoff
    public static List<String> completeCombat(String[] args) {
        // Only the first word is completed, and later words get no suggestions.
        if (args.length == 1) return filter(args[0], Arrays.asList("pvpon","pvpoff"));
        return Collections.emptyList();
    }

    // Duell: Anfrage annehmen/abbrechen oder Gegner wählen
	public static List<String> completeDuel(CommandSender sender, Command cmd, String alias, String[] args, boolean hasPendingRequest) {
		if (args.length == 1) {
			// With a pending request the first word is accept or cancel, and otherwise it is an
			// opponent's name.
			if (hasPendingRequest) {
				// Offene Anfrage: annehmen oder abbrechen
				return filter(args[0], Arrays.asList("accept","cancel"));
			}
			// Kein Request,Zeige Online-Spieler sofort
			return filter(args[0], onlinePlayers());
		}
		// Zweites Argument: erneut Online-Spieler
		if (args.length == 2 && !hasPendingRequest) {
			// Without a pending request a second online player is offered as well, and with one
			// nothing is offered after the first word.
			return filter(args[1], onlinePlayers());
		}
		return Collections.emptyList();
	}
    /**
     * Runs the same Secure round-trip check as the other classes and disables the plugin on
     * failure.
     */
    public void loadConfigChecks(de.jalratia.ultimatepvp.UltimatePVP plugin) {
    try {
        String test = de.jalratia.ultimatepvp.Secure.encryptString("x");
        if (!"x".equals(de.jalratia.ultimatepvp.Secure.decryptString(test))) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
            org.bukkit.Bukkit.getPluginManager().disablePlugin(plugin);
        }
    } catch (Exception e) {
        plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
        e.printStackTrace();
        org.bukkit.Bukkit.getPluginManager().disablePlugin(plugin);
    }
	}
}
