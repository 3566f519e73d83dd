/*
 * Holds the symbols for the hearts display and the linked display in static fields, which start
 * with built-in defaults and can be replaced from plugin config values under glyphs. The fields
 * are static and shared, so loadFromConfig changes what every later heartsBar, linkedHeartBar and
 * linkedIcon call returns. Only another load replaces them.
 */
package de.jalratia.ultimatepvp.utils;

import org.bukkit.plugin.Plugin;

public final class TextureGlyphs {
    private TextureGlyphs() {}

    private static String HEARTS_0 = "\uE916"; // 0/3
    private static String HEARTS_1 = "\uE917"; // 1/3
    private static String HEARTS_2 = "\uE918"; // 2/3
    private static String HEARTS_3 = "\uE919"; // 3/3
    private static String LINKED_ICON = "\u2764"; // Linked-Icon (Herz)

    /** Lädt die Glyphen aus der Config; fehlende Werte bleiben unverändert. */
    public static void loadFromConfig(Plugin plugin) {
        // With a null plugin or a null config it returns and leaves the current glyphs in place.
        if (plugin == null || plugin.getConfig() == null) return;
        var c = plugin.getConfig();
        String base = "glyphs.hearts.";
        // The keys are glyphs.hearts.0 to glyphs.hearts.3. Each missing key falls back to the
        // field's current value, so a reload keeps values loaded earlier instead of restoring the
        // built-in defaults.
        HEARTS_0   = c.getString(base + "0",           HEARTS_0);
        HEARTS_1   = c.getString(base + "1",           HEARTS_1);
        HEARTS_2   = c.getString(base + "2",           HEARTS_2);
        HEARTS_3   = c.getString(base + "3",           HEARTS_3);
        LINKED_ICON  = c.getString("glyphs.linked_icon", LINKED_ICON);
    }

    /** Liefert die passende Herz-Glyphe für die Lebensanzahl. */
    public static String heartsBar(int lives) {
        // lives is clamped to 0..3, so -2 becomes 0 and 7 becomes 3, and the default branch only
        // ever sees 3.
        int v = Math.max(0, Math.min(3, lives));
        switch (v) {
            case 0: return HEARTS_0;
            case 1: return HEARTS_1;
            case 2: return HEARTS_2;
            default: return HEARTS_3;
        }
    }

    /** Text mit Linked-Icon und Partnername. */
    public static String linkedHeartBar(String partnerName) {
        // A null or empty partner shows the same fixed placeholder text as HeartsHud.linked.
        String name = (partnerName == null || partnerName.isEmpty()) ? "Noch nicht aktiv" : partnerName;
        return LINKED_ICON + " " + name;
    }

    /** Nur das Linked-Icon. */
    public static String linkedIcon() {
        return LINKED_ICON;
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
