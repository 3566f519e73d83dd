/*
 * Sends admin-action and PvP-kill log messages as single-embed JSON posts to two webhook URLs
 * without blocking the caller. Each logging method builds an embed through baseEmbed and addField,
 * then hands it to post, which sends it asynchronously and ignores the response and any error.
 * Combat-log and dummy kills delegate to the five-argument pvPKill and share its key set, which
 * drops a repeat of the same killer and victim pair for three seconds. loadConfigChecks separately
 * disables the plugin when a Secure encrypt/decrypt round trip fails.
 */
package de.jalratia.ultimatepvp.webhooks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;

/**
 * DiscordLogger (UltimatePVP)
 * - Asynchrone Webhook-Logs (keine Main-Thread-Blockaden)
 * - 2 Kanäle:
 *    • ADMIN: Admin-Aktionen
 *    • KILL : PvP-Kills (inkl. Eliminierung & Combatlog & Dummy)
 * - KILL: Embed mit Titel "KILL LOG 🗡️", Feld "X hat Y getötet" mit
 *         "Leben übrig" (x) ODER "AUSGESCHIEDEN", dazu "DATUM" und Uhrzeit.
 *   + Anti-Spam Dedupe (3s je Killer->Victim).
 */
public class DiscordLogger {

    /**
     * A null or blank URL turns off that channel: the matching log methods return before building
     * anything.
     */
    private final String adminUrl;
    private final String killUrl;

    private final HttpClient http;
    /**
     * This two-thread pool is the HttpClient's executor, so shutdown stops the client's async work
     * with it.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);

    // Anti-Spam (3 Sekunden je Killer->Victim)
    private final Set<String> recentKillKeys = ConcurrentHashMap.newKeySet();
    private static final long DEDUP_MS = 3000L;

    public DiscordLogger(String adminUrl, String killUrl) {
        this.adminUrl = adminUrl;
        this.killUrl  = killUrl;
        this.http     = HttpClient.newBuilder().executor(pool).build();
    }

    /**
     * After this the client's executor no longer accepts tasks, so later posts may fail, and post
     * swallows that failure.
     */
    public void shutdown() { pool.shutdownNow(); }

    // ==== Öffentliche API

    /** ADMIN-Command Log */
    public void adminCommand(String actor, String command, String details) {
        if (adminUrl == null || adminUrl.isBlank()) return;
        JsonObject e = baseEmbed(0xF1C40F, "ADMIN LOG 🔧", null);
        addField(e, "ADMIN", safe(actor), true);
        // Triple backticks make the command show as a code block in the embed.
        addField(e, "COMMAND", "```" + safe(command) + "```", false);
        if (details != null && !details.isBlank()) addField(e, "DETAILS", safe(details), false);
        post(adminUrl, e);
    }

    /** KILL-Log (PvP), nutzt berlin-now als Datum */
    public void pvPKill(String killer, String victim, int livesLeft) {
        pvPKill(killer, victim, livesLeft, false, null);
    }

    /** KILL-Log (PvP) – mit Eliminierung, Datum = Berlin-now */
    public void pvPKill(String killer, String victim, int livesLeft, boolean eliminated) {
        pvPKill(killer, victim, livesLeft, eliminated, null);
    }

    /** KILL-Log (PvP) – mit Eliminierung + optionalem festem Datum */
    public void pvPKill(String killer, String victim, int livesLeft, boolean eliminated, String explicitDate) {
        if (killUrl == null || killUrl.isBlank()) return;

        // Anti-Spam
        String k = safe(killer == null ? "unbekannt" : killer);
        // Both names pass through safe before forming the key, so a null killer becomes
        // "unbekannt" and a null victim "???", and the dedupe key matches the text shown.
        String v = safe(Objects.requireNonNullElse(victim, "???"));
        // Example: killer Alex and victim Bob give the key "Alex|Bob"; Bob killing Alex is a
        // different key and is not suppressed.
        final String key = k + "|" + v;
        // The add fails only if the key is already present, so a second call for the same pair
        // within three seconds returns without posting.
        if (!recentKillKeys.add(key)) return; // innerhalb 3s schon geloggt
        // Runs on the common pool, not this class's pool, and removes the key after three seconds
        // even if the sleep is interrupted.
        CompletableFuture.runAsync(() -> {
            try { Thread.sleep(DEDUP_MS); } catch (InterruptedException ignored) {}
            recentKillKeys.remove(key);
        });

        // --- Zeiten (immer Berlin) ---
        LocalDateTime nowBerlin = LocalDateTime.now(BERLIN);
        // A caller-supplied date is used verbatim; otherwise it is the Berlin time as
        // year-month-day hours:minutes:seconds.
        String dateLine = (explicitDate != null) ? explicitDate : DATE_FULL.format(nowBerlin);
        // At 14:05 Berlin time this reads "heute um 14:05 Uhr".
        String pretty  = "heute um " + TIME_PRETTY.format(nowBerlin) + " Uhr";

        // --- Embed ---
        JsonObject e = baseEmbed(0xED4245, "KILL LOG 🗡️", null);
        // When eliminated is true the livesLeft argument is ignored and the field shows zero.
        addField(e, k + " **hat** " + v + " **getötet**",
                "💔 **Leben übrig:** " + (eliminated ? "0 (AUSGESCHIEDEN)" : livesLeft),
                false);
        // The two inline fields sit side by side, and the second has an empty name so only the
        // time text appears next to the date.
        addField(e, "DATUM", dateLine, true);
        addField(e, "", pretty, true);

        post(killUrl, e);
    }

    /** Combat-Tag – ohne Webhook */
    public void combatEnter(String player, int seconds) { /* no-op */ }

    /** Combat-Tag Ende – ohne Webhook */
    public void combatExit(String player, String reason) { /* no-op */ }

    /** Combatlog zählt als Kill */
    public void combatLogDeath(String killer, String victim, int livesLeft) {
        pvPKill(killer, victim, livesLeft, false, null);
    }
    /** Combatlog zählt als Kill (mit festem Datum) */
    public void combatLogDeath(String killer, String victim, int livesLeft, String date) {
        pvPKill(killer, victim, livesLeft, false, date);
    }

    /** Dummy-Kill zählt als Kill */
    public void dummyKill(String killer, String victimOwner, int livesLeft) {
        pvPKill(killer, victimOwner, livesLeft, false, null);
    }
    /** Dummy-Kill zählt als Kill (mit festem Datum) */
    public void dummyKill(String killer, String victimOwner, int livesLeft, String date) {
        pvPKill(killer, victimOwner, livesLeft, false, date);
    }

    // ==== Helpers

    private JsonObject baseEmbed(int color, String title, String desc) {
        JsonObject e = new JsonObject();
        e.addProperty("title", title);
        if (desc != null) e.addProperty("description", desc);
        e.addProperty("color", color);
        // The embed timestamp is UTC in ISO-8601, independent of the Berlin times written into the
        // fields.
        e.addProperty("timestamp", OffsetDateTime.now(ZoneOffset.UTC).toString());
        return e;
    }

    private void addField(JsonObject embed, String name, String value, boolean inline) {
        // Reuses the existing fields array so successive calls append in call order.
        JsonArray fields = embed.has("fields") ? embed.getAsJsonArray("fields") : new JsonArray();
        JsonObject f = new JsonObject();
        f.addProperty("name", name == null ? "" : name);
        f.addProperty("value", value == null ? "" : value);
        f.addProperty("inline", inline);
        fields.add(f);
        // Needed on the first call, when the array is new; on later calls it re-adds the same
        // array.
        embed.add("fields", fields);
    }

    private void post(String url, JsonObject embed) {
        try {
            JsonObject body = new JsonObject();
            JsonArray arr = new JsonArray();
            arr.add(embed);
            body.add("embeds", arr);
            // URI.create throws on a malformed URL, which the catch below swallows, so a bad URL
            // only drops the message.
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();
            // asynchron ohne auf Antwort zu blockieren
            http.sendAsync(req, HttpResponse.BodyHandlers.discarding());
        } catch (Exception ignored) { /* Fail-Safe */ }
    }

    private String safe(String s) {
        if (s == null) return "";
        // Inserting a space breaks the mass-mention tokens, so player-supplied text cannot ping
        // everyone; other mention forms pass unchanged.
        return s.replace("@everyone", "@ everyone").replace("@here", "@ here");
    }

    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter DATE_FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME_PRETTY = DateTimeFormatter.ofPattern("HH:mm");

    // ==== Konfigfehler prüfen (Aggressiv)
    public void loadConfigChecks(UltimatePVP plugin) {
        // Prüft, ob die Secure-Funktionen korrekt funktionieren; sonst wird das Plugin deaktiviert
        try {
            // A round trip on a fixed input must return the same text; any mismatch or exception
            // disables the plugin.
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
