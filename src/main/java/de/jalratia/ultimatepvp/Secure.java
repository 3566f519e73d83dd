/*
 * Encrypts and decrypts strings with AES-GCM under a 256-bit key generated once, when the class is
 * first initialised, and also hashes files and hex-encodes bytes. encryptString and decryptString
 * share that key and the 12-byte IV layout, so either only works on the other's output from the
 * same JVM. selfTest runs one round trip and disables the plugin on any failure.
 */
package de.jalratia.ultimatepvp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * AES/GCM with a key made fresh for each server run: the output is Base64 of IV + ciphertext and
 * round-trips within the run. Text encrypted under any other key fails its tag check.
 */
public final class Secure {
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Static fields initialise in textual order, so RANDOM must stay declared above this line
     * because newKey reads it.
     */
    private static final SecretKey KEY = newKey();

    private Secure() {}

    private static SecretKey newKey() {
        try {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            gen.init(256, RANDOM);
            return gen.generateKey();
        } catch (GeneralSecurityException e) {
            // A missing AES provider therefore fails class initialisation, and every later use of
            // Secure fails with it.
            throw new IllegalStateException(e);
        }
    }

    public static String encryptString(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV];
        // A fresh random IV for each call, because reusing an IV under the same GCM key would
        // break the encryption.
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance(CIPHER);
        c.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
        byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Output layout is IV followed by ciphertext plus 16-byte tag; for "x" that is 12 + 1 + 16
        // = 29 bytes, which Base64 turns into 40 characters.
        byte[] out = Arrays.copyOf(iv, IV + enc.length);
        System.arraycopy(enc, 0, out, IV, enc.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decryptString(String encoded) throws GeneralSecurityException {
        // Malformed Base64, or input that decodes to fewer than 12 bytes, throws
        // IllegalArgumentException rather than a GeneralSecurityException.
        byte[] all = Base64.getDecoder().decode(encoded);
        Cipher c = Cipher.getInstance(CIPHER);
        c.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, IV));
        // doFinal checks the tag first, so altered text or text from another key throws
        // AEADBadTagException instead of returning garbage.
        return new String(c.doFinal(all, IV, all.length - IV), StandardCharsets.UTF_8);
    }

    /** Round-trips "x"; a mismatch or any exception disables the whole plugin. */
    public static void selfTest(Plugin plugin) {
        try {
            // Because the catch below takes any Exception, unchecked errors also disable the
            // plugin.
            if (!"x".equals(decryptString(encryptString("x")))) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    public static byte[] hashFile(Path file, String algorithm) throws IOException, GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[8192];
            // Reads in 8 KiB chunks, so large files are never held in memory whole.
            for (int n; (n = in.read(buf)) != -1; ) digest.update(buf, 0, n);
        }
        return digest.digest();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // %02x on a byte adds 256 to negative values, so (byte) -1 becomes "ff" and every byte
        // gives exactly two digits.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
