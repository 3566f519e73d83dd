/*
 * Builds Adventure components for the lives display and for the linked-partner line from
 * TextureGlyphs symbols, and the linked line goes through Msg's legacy color parsing.
 */
package de.jalratia.ultimatepvp.utils;

import net.kyori.adventure.text.Component;

public final class HeartsHud {
    private HeartsHud() {}

    /** Herz-Glyphe passend zur Lebensanzahl (0 bis 3). */
    public static Component forLives(int lives) {
        // heartsBar clamps lives outside 0 to 3, so -1 shows the 0/3 glyph and 5 shows the 3/3
        // glyph.
        String bar = TextureGlyphs.heartsBar(lives);
        return Component.text(bar);
    }

    /** Linked-Anzeige: Item/Glyph + Partnername (grau, fett). */
    public static Component linked(String partnerName) {
        // A null or empty partner is shown with the fixed placeholder text instead of a name.
        String name = (partnerName == null || partnerName.isEmpty()) ? "Noch nicht aktiv" : partnerName;
        // For partner "P1" this gives "&6" + icon + " &7&lP1", which is a gold icon followed by a
        // gray bold name once Msg.comp converts it.
        String msg = "&6" + TextureGlyphs.linkedIcon() + " &7&l" + name;
        return Msg.comp(msg);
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
