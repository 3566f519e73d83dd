/*
 * Teleports players one after another to random surface spots inside a square around the world
 * origin. scatterAllPlayersAsync queues the players, and scatterNext takes one at a time: it gets
 * a spot from computeSafeLocationAsync, teleports, and schedules the next player a tick later,
 * then runs onDone once the queue is empty. The spot search picks random coordinates and loads
 * their chunk, asynchronously through reflection when the server offers that, otherwise on the
 * main thread. It then checks the top block and retries up to MAX_TRIES times before passing null.
 * Spot checks and null results are delivered through main-thread tasks.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Player;

public class SpawnScatterManager {
    private final UltimatePVP plugin;
    private final Random rnd = new Random();

    /**
     * With MARGIN applied, coordinates range from -2468 to 2468 on both axes.
     */
    private static final int RANGE = 2500;  // Bereich um (0,0)
    private static final int MARGIN = 32;   // nicht exakt am Rand landen
    /**
     * After 40 rejected spots the callback gets null, and scatterNext then uses the world spawn.
     */
    private static final int MAX_TRIES = 40;

    public SpawnScatterManager(UltimatePVP plugin) { this.plugin = plugin; }

    /** Teleportiert die übergebenen Spieler nacheinander zufällig – Server bleibt reaktionsfähig. */
    public void scatterAllPlayersAsync(Collection<? extends Player> players, Runnable onDone) {
        // The copy is polled one player at a time, so later changes to the passed collection do
        // not affect the run.
        Queue<Player> queue = new ArrayDeque<>(players);
        scatterNext(queue, onDone);
    }

    /** Ermittelt asynchron eine sichere Location in der Welt. */
    public void computeSafeLocationAsync(World world, Consumer<Location> callback) {
        // A null world means the first world in the server's list.
        if (world == null) world = Bukkit.getWorlds().get(0);
        tryLocationAsync(world, 1, callback);
    }

    private void scatterNext(Queue<Player> queue, Runnable onDone) {
        Player p = queue.poll();
        if (p == null) {
            if (onDone != null) onDone.run();
            return;
        }

        // The target is the server's first world, not the player's current one; p.getWorld() is
        // used only when no world is loaded.
        World w = mainWorldOf(p);
        computeSafeLocationAsync(w, safe -> {
            if (safe == null) {
                // Fallback: Spawn der Zielwelt
                safe = w.getSpawnLocation().add(0.5, 0, 0.5);
            }
            Location to = safe.clone();
            // Chaining on the teleport means the next player starts only after this one finishes;
            // runTaskLater puts that next step back on the main thread.
            p.teleportAsync(to).thenRun(() -> {
            	Msg.send(p, "&aDu wurdest zufällig teleportiert!");
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, SoundCategory.MASTER, 0.6f, 1.2f);
                Bukkit.getScheduler().runTaskLater(plugin, () -> scatterNext(queue, onDone), 1L);
            }).exceptionally(ex -> {
                // Überspringen, aber weitermachen:
                Bukkit.getScheduler().runTaskLater(plugin, () -> scatterNext(queue, onDone), 1L);
                // A failed teleport skips this player without a message and still continues the
                // queue, so onDone is still reached.
                return null;
            });
        });
    }

    // === Kern: zufällige Koordinate asynchron "laden", dann sicher prüfen & callbacken(auf Haupt-Thread) ===
    private void tryLocationAsync(World w, int attempt, Consumer<Location> callback) {
        if (attempt > MAX_TRIES) {
            callback.accept(null);
            return;
        }

        int x = rndCoord();
        int z = rndCoord();
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negative
        // values: x = 37 gives chunk 2, and x = -1 gives chunk -1.
        int cx = x >> 4;
        int cz = z >> 4;

        // 1) Versuch: echtes Async-Laden des Chunks (Paper-API), ohne Main-Thread zu blockieren.
        CompletableFuture<?> fut = callChunkAtAsync(w, cx, cz, true);
        // Null means the reflective lookup or call failed or returned something else, so the
        // synchronous path below is used.
        if (fut != null) {
            // The completion thread is not fixed, so both outcomes hop back through runTask before
            // touching the world.
            fut.whenComplete((ignored, err) -> {
                if (err != null) {
                    // Async fehlgeschlagen → nächster Versuch auf dem Main-Thread
                    Bukkit.getScheduler().runTask(plugin, () -> tryLocationAsync(w, attempt + 1, callback));
                    return;
                }
                // Chunk geladen → Prüfung auf dem Main-Thread
                Bukkit.getScheduler().runTask(plugin, () -> evaluateSpotOrRetry(w, x, z, attempt, callback));
            });
            // Returning here keeps the synchronous fallback from running as well.
            return;
        }

        // 2) Fallback: ohne Async direkt Chunk laden – dann Prüfung am Main-Thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // Load errors are ignored, and the spot is evaluated anyway.
                if (!w.isChunkLoaded(cx, cz)) w.getChunkAt(cx, cz);
            } catch (Throwable ignored) {}
            evaluateSpotOrRetry(w, x, z, attempt, callback);
        });
    }

    /** Prüft, ob bei (x,z) eine sichere Landeposition liegt; sonst nächster Versuch. */
    private void evaluateSpotOrRetry(World w, int x, int z, int attempt, Consumer<Location> callback) {
        // The first free block above the highest solid one.
        int y = w.getHighestBlockYAt(x, z) + 1;
        // For example, with a minimum height of -64, a column whose highest block is at -64 gives
        // y = -63 and counts as a failed attempt.
        if (y <= w.getMinHeight() + 1) { tryLocationAsync(w, attempt + 1, callback); return; }

        Block ground = w.getBlockAt(x, y - 1, z);
        if (!isGoodTop(ground)) { tryLocationAsync(w, attempt + 1, callback); return; }

        // The location is centred in the block, 0.1 above the ground, with a random yaw and a
        // level pitch.
        Location loc = new Location(w, x + 0.5, y + 0.1, z + 0.5);
        loc.setYaw(rnd.nextFloat() * 360f);
        loc.setPitch(0f);
        callback.accept(loc);
    }

    private boolean isGoodTop(Block b) {
        Material t = b.getType();
        // Rejected tops are BAD_TOP materials, any waterlogged block, every leaves type matched by
        // the _LEAVES suffix, bedrock, barriers and both portal blocks.
        if (BAD_TOP.contains(t)) return false;
        BlockData data = b.getBlockData();
        if (data instanceof Waterlogged wlog && wlog.isWaterlogged()) return false;
        if (t.toString().endsWith("_LEAVES")) return false;
        if (t == Material.BEDROCK || t == Material.BARRIER || t == Material.END_PORTAL || t == Material.NETHER_PORTAL) return false;
        return true;
    }

    private int rndCoord() {
        int min = -RANGE + MARGIN;
        int max = RANGE - MARGIN;
        // The bound is max - min + 1 = 4937, so both -2468 and 2468 can be drawn.
        return rnd.nextInt((max - min) + 1) + min;
    }

    // === Welt-Helfer ===
    private World mainWorldOf(Player p) {
        World w = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
        return w != null ? w : p.getWorld();
    }

    // === Reflection-Aufruf für getChunkAtAsync (keine harte Kopplung) ===
    private CompletableFuture<?> callChunkAtAsync(World w, int cx, int cz, boolean gen) {
        try {
            // Looked up at runtime, so a World class without this method yields null here instead
            // of a load error.
            Method m = w.getClass().getMethod("getChunkAtAsync", int.class, int.class, boolean.class);
            Object fut = m.invoke(w, cx, cz, gen);
            return (fut instanceof CompletableFuture<?>) ? (CompletableFuture<?>) fut : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // === Untergründe, auf denen nicht gelandet wird ===
    private static final Set<Material> BAD_TOP = EnumSet.of(
            Material.WATER, Material.KELP, Material.KELP_PLANT, Material.SEAGRASS, Material.TALL_SEAGRASS,
            Material.LAVA, Material.MAGMA_BLOCK, Material.CACTUS, Material.SWEET_BERRY_BUSH,
            Material.POWDER_SNOW, Material.FIRE, Material.SOUL_FIRE
    );
    
    /**
     * Round-trips "x" through Secure and disables the plugin if the result differs or an exception
     * occurs.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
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
