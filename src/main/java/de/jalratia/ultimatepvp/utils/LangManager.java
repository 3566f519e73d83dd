/*
 * Loads lang.json from the plugin folder into a flat map from keys to strings, and hands out
 * color-translated messages with %name% placeholders filled in. Loading runs in the constructor
 * and can be repeated with loadLang. A read or parse error leaves an empty map, so get still
 * returns text.
 */
package de.jalratia.ultimatepvp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.jalratia.ultimatepvp.UltimatePVP;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;

public class LangManager {

    private final UltimatePVP plugin;
    private Map<String, String> messages;

    public LangManager(UltimatePVP plugin) {
        this.plugin = plugin;
        loadLang();
    }

    public void loadLang() {
        try {
            File langFile = new File(plugin.getDataFolder(), "lang.json");
            if (!langFile.exists()) {
                // The bundled lang.json is copied without overwriting, so an edited file already
                // on disk is kept.
                plugin.saveResource("lang.json", false);
            }

            try (FileReader reader = new FileReader(langFile, StandardCharsets.UTF_8)) {
                messages = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            }

            // Gson returns null for an empty file, and get would then throw on messages.
            if (messages == null) messages = new HashMap<>();
        } catch (IOException | JsonParseException e) {
            plugin.getLogger().severe("Error by loading lang.json!");
            e.printStackTrace();
            messages = new HashMap<>();
        }
    }

    public String get(String key) {
        // An unknown key gives a red "Missing lang key" text instead of null. Colors are
        // translated before placeholders are filled in, so & codes inside placeholder values stay
        // as plain text.
        return ChatColor.translateAlternateColorCodes('&', messages.getOrDefault(key, "&cMissing lang key: " + key));
    }

    public String get(String key, Map<String, String> placeholders) {
        String msg = get(key);
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Each %key% is replaced wherever it appears, so with {player=P1} the text
                // "%player% died" becomes "P1 died".
                msg = msg.replace("%" + entry.getKey() + "%", entry.getValue());
            }
        }
        return msg;
    }
}
