/*
 * Runs the pre-match countdown and then spreads every online player across the main world. start
 * resets any earlier run through stop, builds a segmented boss bar and schedules a once-per-second
 * main-thread timer. Each tick lowers secondsLeft, then either sends the per-second chat line,
 * title and sound and refreshes the bar, or, on reaching zero, shows the final title, fades the
 * bar, calls scatterAllPlayers and cancels itself. All visible text comes from lang.json, read
 * once in the constructor. Titles are parsed as MiniMessage, while chat and bar text use '&'
 * colour codes.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Startcountdown + Scatter:
 * - BossBar (segmented), Titles, Sounds
 * - Besondere Momente (120/90/60/30s + 10–1s) mit eigenem Title/Sound
 * - Scatter mit sicherem Spawn + Settle (SlowFalling)
 */
public class CountdownManager {

    private final UltimatePVP plugin;
    private final MiniMessage mm;

    private BossBar bar;
    private BukkitTask task;
    private boolean running;
    private int secondsLeft;
    private int totalSeconds;
    private final Random rnd;

    private JSONObject lang;

    /**
     * Half-width in blocks of the square around world origin that scatterAllPlayers draws spots
     * from.
     */
    public static final int SCATTER_RADIUS = 2500;

    public CountdownManager(UltimatePVP plugin) {
        this.plugin = plugin;
        this.mm = MiniMessage.miniMessage();
        this.running = false;
        this.rnd = new Random();
        // Loaded here so that lang is non-null before any countdown can call lang().
        loadLang();
    }

    public boolean isRunning() { return running; }

    /** Startet (oder ersetzt) den Countdown */
    public void start(int seconds) {
        // Calling stop first cancels the old timer and removes the old bar, so a second start
        // replaces the running countdown instead of stacking two of them.
        stop(); // falls laufend -> neu
        running = true;
        secondsLeft = seconds;
        totalSeconds = seconds;

        bar = Bukkit.createBossBar(color(lang("bar_title_starting")), BarColor.YELLOW, BarStyle.SEGMENTED_20);
        // Only players online at this moment are added to the bar. Nothing here adds players who
        // join later.
        for (Player p : Bukkit.getOnlinePlayers()) bar.addPlayer(p);
        // With secondsLeft equal to totalSeconds, the first update shows a full bar.
        updateBar();

        broadcastTitle(lang("title_start_main"),
                lang("title_start_sub").replace("%time%", formatTime(secondsLeft)),
                500, 1000, 500);
        playAll(Sound.UI_TOAST_IN, 1.0f, 1.2f);

        // The first run is one second after start, so start(5) ends on the fifth run: secondsLeft
        // goes 4, 3, 2, 1, 0. start(0) or a negative value ends on the very first run.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Guards against a run already queued after stop() cleared the flag.
            if (!running) return;

            secondsLeft--;
            if (secondsLeft <= 0) {
                playAll(Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                broadcastTitle(lang("title_begin_main"), lang("title_begin_sub"), 300, 1200, 300);
                for (Player p : Bukkit.getOnlinePlayers()) p.sendMessage(color(lang("msg_start_now")));

                fadeOutBar();
                scatterAllPlayers();
                running = false;

                // The timer cancels itself. The bar field stays set, so a later stop() still calls
                // removeAll on it.
                if (task != null) { task.cancel(); task = null; }
            } else {
                tickMessages();
                updateBar();
            }
        }, 20L, 20L);
    }

    /** Stoppt/abbricht den Countdown vollständig und räumt die Bossbar auf */
    public void stop() {
        running = false;
        if (task != null) { task.cancel(); task = null; }
        if (bar != null) { bar.removeAll(); bar = null; }
    }

    // ---------------- Visuals / Messages ----------------

    private void updateBar() {
        if (bar == null) return;
        // Shows the remaining share of the total, clamped to 0..1. Math.max(1, …) avoids dividing
        // by zero. For example, 30 of 120 seconds gives 0.25.
        double progress = Math.max(0d, Math.min(1d, secondsLeft / (double) Math.max(1, totalSeconds)));
        bar.setProgress(progress);
        bar.setTitle(color(lang("bar_title_countdown").replace("%time%", formatTime(secondsLeft))));
    }

    private void fadeOutBar() {
        if (bar == null) return;
        final BossBar b = bar;
        // Progress goes from 1.0 down to 0.1 over ten ticks, then players are removed and the task
        // ends. It works on the captured b, so stop() nulling the field does not affect it.
        new BukkitRunnable() {
            int step = 10;
            @Override public void run() {
                if (step <= 0) { b.removeAll(); cancel(); return; }
                b.setProgress(step / 10.0);
                step--;
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void tickMessages() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Every tick sends this chat line, including the special moments below.
            p.sendMessage(color(lang("msg_countdown").replace("%seconds%", String.valueOf(secondsLeft))));
        }

        // These exact seconds get the mid-countdown title. The check comes before the final-ten
        // branch, so 30 never takes that branch.
        if (secondsLeft == 120 || secondsLeft == 90 || secondsLeft == 60 || secondsLeft == 30) {
            broadcastTitle(lang("title_mid_main"),
                    lang("title_mid_sub").replace("%time%", formatTime(secondsLeft)),
                    300, 1100, 300);
            playAll(Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 0.9f);
        } else if (secondsLeft <= 10) {
            broadcastTitle(lang("title_last_main").replace("%seconds%", String.valueOf(secondsLeft)),
                    lang("title_last_sub"), 0, 800, 200);
            // The pitch climbs 0.03 per second: 10 seconds gives 1.0 and 1 second gives 1.27.
            playAll(Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 1.0f + (10 - secondsLeft) * 0.03f);
        } else {
            // Above ten seconds, outside the marked moments, the pitch alternates between even and
            // odd seconds.
            playAll(Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, (secondsLeft % 2 == 0) ? 1.6f : 1.8f);
        }
    }

    private void broadcastTitle(String mainMini, String subMini, int in, int stay, int out) {
        Component main = mm.deserialize(mainMini);
        Component sub = mm.deserialize(subMini);
        // in, stay and out are taken as milliseconds, so 500, 1000, 500 shows the title for two
        // seconds in total.
        Title.Times times = Title.Times.times(Duration.ofMillis(in), Duration.ofMillis(stay), Duration.ofMillis(out));
        Title title = Title.title(main, sub, times);
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Any failure for one player is swallowed, so the remaining players still get the
            // title.
            try { p.showTitle(title); } catch (Throwable ignored) {}
        }
    }

    private void playAll(Sound s, float vol, float pitch) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            try { p.playSound(p.getLocation(), s, SoundCategory.MASTER, vol, pitch); } catch (Throwable ignored) {}
        }
    }

    private String formatTime(int totalSec) {
        // Splits into whole minutes and remaining seconds and drops the minute part when it is
        // zero: 125 gives "2m 5s" and 45 gives "45s".
        int m = totalSec / 60, s = totalSec % 60;
        return (m > 0 ? (m + "m ") : "") + s + "s";
    }

    // ---------------- Scatter ----------------

    /** Verteilt alle Online-Spieler nacheinander auf zufällige sichere Orte. */
    public void scatterAllPlayers() {
        World w = mainWorld();
        // The online players are copied now, so players who join during the scatter are not moved.
        final List<Player> list = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (list.isEmpty()) return;

        // kleine Verzögerung pro Spieler
        new BukkitRunnable() {
            int idx = 0;
            @Override
            public void run() {
                if (idx >= list.size()) { cancel(); return; }
                Player p = list.get(idx++);
                Location loc = randomSafeLocation(w, SCATTER_RADIUS, 12);
                if (loc != null) teleportAndSettle(p, loc, true);
            }
        }.runTaskTimer(plugin, 1L, 10L);
    }

    public static World mainWorld() {
        World w = Bukkit.getWorld("world");
        // Uses the world named "world", otherwise the first loaded world.
        return (w != null) ? w : Bukkit.getWorlds().get(0);
    }

    public Location randomSafeLocation(World w, int radius, int tries) {
        final int margin = 16;

        for (int i = 0; i < tries; i++) {
            // With radius 2500 and margin 16, nextInt(4969) − 2484 yields −2484..2484, keeping
            // picks 16 blocks inside the square.
            int x = ThreadLocalRandom.current().nextInt((radius - margin) * 2 + 1) - (radius - margin);
            int z = ThreadLocalRandom.current().nextInt((radius - margin) * 2 + 1) - (radius - margin);

            // An arithmetic shift floors toward negative infinity, so block −17 maps to chunk −2,
            // matching the chunk grid.
            int cx = x >> 4, cz = z >> 4;
            w.getChunkAt(cx, cz); // Chunk laden

            // The block lookups below need the chunk loaded first.
            int groundY = w.getHighestBlockYAt(x, z);
            Material below = w.getBlockAt(x, groundY, z).getType();
            Material head  = w.getBlockAt(x, groundY + 1, z).getType();

            // Accepted only with a solid block at groundY and a head block that is not cave air,
            // lava or water.
            if (below.isSolid() && !isBad(head)) {
                // The location is centred on the block and sits 1.01 above the ground block, so
                // the player stands just above it.
                return new Location(w, x + 0.5, groundY + 1.01, z + 0.5);
            }
        }
        // Fallback: Spawn
        Location sp = w.getSpawnLocation().clone();
        sp.setY(w.getHighestBlockYAt(sp.getBlockX(), sp.getBlockZ()) + 1.01);
        sp.setX(sp.getBlockX() + 0.5);
        sp.setZ(sp.getBlockZ() + 0.5);
        return sp;
    }

    private boolean isBad(Material m) {
        return m == Material.CAVE_AIR || m == Material.LAVA || m == Material.WATER;
    }

    public void teleportAndSettle(Player p, Location to, boolean notify) {
        // teleportAsync completes with false when the teleport did not happen. In that case the
        // player is neither settled nor notified.
        p.teleportAsync(to).thenAccept((success) -> {
            if (!success) return;

            // Settle rein sync auf dem Main-Thread:
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Clearing fall distance and velocity keeps momentum from before the teleport from
                // causing damage or drift on landing.
                p.setFallDistance(0f);
                p.setVelocity(new Vector(0, 0, 0));
                // 60 ticks are three seconds of slow falling, ambient, with no particles and no
                // icon.
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 60, 0, true, false, false));

                if (notify) {
                    p.playSound(to, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.MASTER, 0.8f, 1.2f);
                    p.sendMessage(color(lang("msg_scattered")));
                }
            });
        });
    }

    // ---------------- Lang ----------------

    private void loadLang() {
        File file = new File(plugin.getDataFolder(), "lang.json");
        // On first run, copies the bundled lang.json into the data folder without overwriting an
        // existing one.
        if (!file.exists()) plugin.saveResource("lang.json", false);
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            lang = (JSONObject) new JSONParser().parse(reader);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load lang.json!");
            // On any read or parse failure the object is left empty, so lang() then returns the
            // key names themselves as text.
            lang = new JSONObject();
        }
    }

    private String lang(String key) {
        Object val = lang.get(key);
        // A missing key yields the key string, so the text shows the key name instead of failing.
        return (val != null) ? val.toString() : key;
    }

    private String color(String s) { return ChatColor.translateAlternateColorCodes('&', s); }

    /**
     * Encrypts "x" with Secure and decrypts it again. If the result differs or either call throws,
     * it logs and disables the plugin.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String plain = "x";
            String enc = Secure.encryptString(plain);
            String dec = Secure.decryptString(enc);
            if (!plain.equals(dec)) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure failed! Plugin disabled.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure check failed!");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
