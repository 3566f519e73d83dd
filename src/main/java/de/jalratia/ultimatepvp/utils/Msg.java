/*
 * Formats chat text in three ways: it swaps & color codes for the section sign, it can add a fixed
 * prefix, and it can turn strings into Adventure components through the legacy section serializer.
 */
package de.jalratia.ultimatepvp.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public final class Msg {

    private Msg() {
	}
	/** & -Farben -> § konvertieren */
	public static String color(String s) {
		// Every & becomes §, including one that is not meant as a color code, and null gives an
		// empty string.
		return s == null ? "" : s.replace('&', '§');
	}
	private static final String PREFIX_RAW = "&f[&6&lʜᴇʟᴅᴇɴ&f] ";

	/** Textnachricht mit Prefix zurückgeben */
	public static String withPrefix(String s) {
		// The prefix is joined before coloring, so its & codes are converted together with the
		// message's codes.
		return color(PREFIX_RAW + s);
	}

	/** Sendet eine Nachricht mit Prefix an jeden CommandSender */
	public static void send(CommandSender to, String s) {
		to.sendMessage(withPrefix(s));
	}

	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

	/** Legacy → Adventure-Component */
	public static Component comp(String s) {
		// color runs first because the serializer reads only the section sign and would leave &
		// codes as plain text.
		return LEGACY.deserialize(color(s));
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
