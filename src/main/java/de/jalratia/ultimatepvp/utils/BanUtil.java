/*
 * Static helpers over the server's name-based ban list, where a null name counts as not banned and
 * a null pardon does nothing.
 */
package de.jalratia.ultimatepvp.utils;

import org.bukkit.BanList;
import org.bukkit.Bukkit;

public final class BanUtil {
    private BanUtil() {}

    public static boolean isBanned(String name) {
        // A null name short-circuits before the ban list is fetched, so isBanned(null) is false.
        return name != null && Bukkit.getBanList(BanList.Type.NAME).isBanned(name);
    }

    public static void pardon(String name) {
        if (name == null) return;
        Bukkit.getBanList(BanList.Type.NAME).pardon(name);
    }
    /**
     * Runs the same Secure encrypt/decrypt round-trip check as TexturePackForce, and on a mismatch
     * or an exception it logs the error and disables the plugin.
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
