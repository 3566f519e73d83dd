/*
 * Reads the plugin configuration, checks the configured master-key against a stored PBKDF2-SHA256
 * hash, and stores the result in a static flag that isPremium reports. Call verify before reading
 * isPremium, because the flag starts out false. Without a valid key, the plugin is disabled if any
 * of several premium settings is switched on. It is also disabled if the hashing step throws.
 */
package de.jalratia.ultimatepvp;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class Boot {

    // ===== Hardcoded Werte =====
    private static final String STORED_SALT_B64 = "LopO06aBwsXc1T3BP676KA==";
    /**
     * The expected hash must be DERIVED_KEY_LEN / 8 bytes long, otherwise constantTimeEquals fails
     * on the length check for every key.
     */
    private static final String STORED_HASH_B64 = "n29PiZhGJM5D0hBpR5jjKyKQHhUmEBLaHJMEWca8Thw=";
    private static final int PBKDF2_ITERATIONS = 200_000;
    /**
     * The length is given in bits, so 256 gives a 32-byte derived key.
     */
    private static final int DERIVED_KEY_LEN = 256;

    // ===== Rückgabe =====
    private static boolean premiumActive = false;

    /**
     * Hauptmethode: liest config.yml, prüft Master-Key
     * und deaktiviert Plugin bei Verstößen.
     */
    public static void verify(Plugin plugin) {
        FileConfiguration config = plugin.getConfig();
        String providedKey = config.getString("master-key", "");

        boolean validKey;
        try {
            // Any exception, such as the PBKDF2 algorithm being unavailable, disables the plugin
            // and returns early, leaving premiumActive at its previous value.
            validKey = verifyMasterKey(providedKey);
        } catch (Exception e) {
            plugin.getLogger().severe("Fehler bei Master-Key-Validierung: " + e.getMessage());
            Bukkit.getPluginManager().disablePlugin(plugin);
            return;
        }

        // The flag is set before the feature checks, so if a later check disables the plugin,
        // isPremium still reports false.
        premiumActive = validKey;

        if (!validKey) {
            // Prüfen, ob verbotene Features aktiv sind
            if (config.getBoolean("webhooks.enabled", false)) {
                plugin.getLogger().severe("❌ Webhooks dürfen ohne gültigen Master-Key nicht aktiviert werden!");
                Bukkit.getPluginManager().disablePlugin(plugin);
                return;
            }

            String linkedHeartGen = config.getString("linkedheart.generate", "manuel");
            // Only "random", in any letter case, is rejected; a missing entry falls back to the
            // default and passes.
            if ("random".equalsIgnoreCase(linkedHeartGen)) {
                plugin.getLogger().severe("❌ linkedheart.generate darf ohne gültigen Master-Key nicht auf 'random' stehen!");
                Bukkit.getPluginManager().disablePlugin(plugin);
                return;
            }

            String combatLog = config.getString("combat-log", "kill-on-logout");
            if ("dummy".equalsIgnoreCase(combatLog)) {
                plugin.getLogger().severe("❌ combat-log darf ohne gültigen Master-Key nicht auf 'dummy' stehen!");
                Bukkit.getPluginManager().disablePlugin(plugin);
                return;
            }

            // The checks run in order and the first violation disables the plugin, so later
            // settings are not examined.
            if (!checkCommands(config)) {
                plugin.getLogger().severe("❌ Einige commands dürfen ohne gültigen Master-Key nicht auf true/anders gesetzt sein!");
                Bukkit.getPluginManager().disablePlugin(plugin);
                return;
            }

            plugin.getLogger().info("✅ Kein Master-Key oder ungültiger Key. Nur Standard-Features aktiv.");
        } else {
            plugin.getLogger().info("✅ Master-Key validiert. Premium-Features freigeschaltet.");
        }
    }

    /** Gibt zurück, ob der Master-Key gültig ist. */
    public static boolean isPremium() {
        return premiumActive;
    }

    // --------------------------
    // Hilfsmethoden
    // --------------------------

    private static boolean checkCommands(FileConfiguration config) {
        String[] requiredCommands = {
            "discord","dc","mobilestars","fernsehheft","youtube","yt",
            "instagram","insta","tiktok","paypal","license","version"
        };
        for (String cmd : requiredCommands) {
            // A missing entry counts as true, so only an explicit false fails; for example,
            // commands.yt set to false returns false at once.
            if (!config.getBoolean("commands." + cmd, true)) {
                return false;
            }
        }
        return true;
    }

    private static boolean verifyMasterKey(String providedKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        // The config default is the empty string, so an absent key is rejected here without
        // running the costly hash.
        if (providedKey == null || providedKey.isEmpty()) return false;

        byte[] salt = Base64.getDecoder().decode(STORED_SALT_B64);
        byte[] expectedHash = Base64.getDecoder().decode(STORED_HASH_B64);

        // Each check derives the key with 200,000 iterations, which makes validation deliberately
        // slow.
        byte[] derived = pbkdf2(providedKey.toCharArray(), salt, PBKDF2_ITERATIONS, DERIVED_KEY_LEN);
        return constantTimeEquals(expectedHash, derived);
    }

    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int keyLengthBits)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, keyLengthBits);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        return skf.generateSecret(spec).getEncoded();
    }

    private static boolean constantTimeEquals(byte[] a, byte[] b) {
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        int diff = 0;
        // Each byte pair is XORed and ORed into diff, so diff stays 0 only if every pair matches.
        // The loop always covers the whole array, so its running time does not reveal where the
        // first mismatch is.
        for (int i = 0; i < a.length; i++) diff |= a[i] ^ b[i];
        return diff == 0;
    }
}
