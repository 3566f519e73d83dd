/*
 * Checks lives and elimination: a death costs a life, the last one turns the player into a hidden,
 * flying spectator, and joins, revives and restarts restore or keep that state. Each test boots
 * the console host in a new temporary directory with the named players, and the AfterEach hook
 * sends "stop" when it ends. eliminate sets a player to one life, has Bob kill them and runs a
 * tick for the follow-up handling. Spectators get a compass in slot 0 that opens a teleporter
 * listing the living players. use fires a right-click with that slot's item.
 */
package de.jalratia.ultimatepvp;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import de.jalratia.ultimatepvp.gui.TeleporterGUI;

import host.ConsoleHost;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EliminationTest {

    /**
     * A new directory per test, so lives and stored flags never carry over between tests.
     */
    @TempDir File dir;
    ConsoleHost host;

    /**
     * Runs after each test, even a failing one, so the host is shut down.
     */
    @AfterEach
    void stop() { host.run("stop"); }

    void boot(String... players) {
        host = ConsoleHost.start(dir);
        for (String p : players) host.run("join " + p);
    }

    Player p(String name) { return host.player(name); }
    /**
     * Finds the plugin by its class rather than by its load position.
     */
    UltimatePVP plugin() { return JavaPlugin.getPlugin(UltimatePVP.class); }
    int lives(String name) { return plugin().lives().getLives(p(name).getUniqueId()); }
    boolean spectator(String name) { return plugin().spectatorBypass().isBypassing(p(name).getUniqueId()); }

    void eliminate(String name) {
        // Setting one life first makes the next death the last.
        host.run("ultimatepvp setlives " + name + " 1");
        host.run("kill " + name + " Bob");
        // The tick lets work scheduled after the death run, such as putting the player into
        // spectator mode.
        host.tick(1);
    }

    boolean use(String name) {
        Player pl = p(name);
        // Right-clicks air with whatever is in slot 0, where spectators hold the teleporter
        // compass.
        PlayerInteractEvent e = new PlayerInteractEvent(pl, Action.RIGHT_CLICK_AIR, pl.getInventory().getItem(0), EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    /** Webhook URLs alone post nothing: webhooks.enabled (premium) stays false. */
    @Test
    void killCostsLifeAndPostsNoWebhookWhileDisabled() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // A local server on a free port records the path and body of every request it receives.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            posts.add(ex.getRequestURI().getPath() + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Each request is answered with 204 and no body (-1) so a sender would finish at once.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        // The empty kills and admin URLs in the config are replaced with this server's paths.
        TestConfig.write(dir.toPath(), "kills: \"\"", "kills: \"" + url + "/kills\"", "admin: \"\"", "admin: \"" + url + "/admin\"");
        try {
            boot("Alice", "Bob");
            host.run("kill Alice Bob");
            assertEquals(2, lives("Alice"));
            host.tick(20);
            // After 20 ticks the action-bar task has sent Alice her display line.
            assertTrue(host.output().contains("[Alice] (action bar) <U+E918>"));

            // a death without a killer counts too
            host.run("ultimatepvp setlives Bob 1");
            host.run("kill Bob");
            assertEquals(0, lives("Bob"));
            // Waiting two seconds with nothing queued shows neither URL received a post.
            assertNull(posts.poll(2, TimeUnit.SECONDS));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void lastDeathEliminatesAndTeleporterWorks() {
        boot("Alice", "Bob", "Carl");
        eliminate("Alice");
        assertEquals(0, lives("Alice"));
        assertTrue(spectator("Alice"));
        // An eliminated player is hidden from the living and can fly.
        assertFalse(p("Bob").canSee(p("Alice")));
        assertTrue(p("Alice").isFlying());
        // a spectator's own death keeps the teleporter
        host.run("kill Alice");
        host.tick(1);
        // After dying as a spectator, the compass is back in slot 0.
        assertTrue(TeleporterGUI.isTeleporter(p("Alice").getInventory().getItem(0)));

        // a spectator neither deals nor takes damage, nor carries anyone
        host.run("hit Alice Bob");
        host.run("hit Bob Alice");
        // Both directions of the hit are blocked: health stays at the full 20.
        assertEquals(20, p("Bob").getHealth());
        assertEquals(20, p("Alice").getHealth());
        ItemStack compass = p("Alice").getInventory().getItem(0);
        // The compass is taken out so the sneaking right-click is made with an empty hand, which
        // is what carrying needs; no carry message follows.
        p("Alice").getInventory().setItem(0, null);
        p("Alice").setSneaking(true);
        Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(p("Alice"), p("Carl"), EquipmentSlot.HAND));
        assertFalse(host.output().contains("Du trägst jetzt"));
        p("Alice").getInventory().setItem(0, compass);

        // Using the compass is cancelled and opens the teleporter view.
        assertTrue(use("Alice"));
        Inventory view = p("Alice").getOpenInventory().getTopInventory();
        assertTrue(view.getHolder() instanceof TeleporterGUI);
        Set<String> heads = new HashSet<>();
        int carl = -1;
        for (int i = 0; i < view.getSize(); i++) {
            ItemStack it = view.getItem(i);
            if (it == null) continue;
            // Each item is a player head; its owner is collected, and Carl's slot is kept for the
            // click below.
            String owner = ((SkullMeta) it.getItemMeta()).getOwningPlayer().getName();
            heads.add(owner);
            if (owner.equals("Carl")) carl = i;
        }
        // Only the living Bob and Carl are listed, not the spectator herself.
        assertEquals(Set.of("Bob", "Carl"), heads);

        InventoryClickEvent empty = new InventoryClickEvent(p("Alice").getOpenInventory(), InventoryType.SlotType.CONTAINER, 8, ClickType.LEFT);
        Bukkit.getPluginManager().callEvent(empty);
        // The click on slot 8 is cancelled, and the same view stays open.
        assertTrue(empty.isCancelled());
        assertSame(view, p("Alice").getOpenInventory().getTopInventory());

        InventoryClickEvent click = new InventoryClickEvent(p("Alice").getOpenInventory(), InventoryType.SlotType.CONTAINER, carl, ClickType.LEFT);
        Bukkit.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
        // Clicking Carl's head moves Alice to Carl's X and Z and replaces the view.
        assertEquals(p("Carl").getLocation().getX(), p("Alice").getLocation().getX());
        assertEquals(p("Carl").getLocation().getZ(), p("Alice").getLocation().getZ());
        assertNotSame(view, p("Alice").getOpenInventory().getTopInventory());

        // the compass opens nothing for a living player (e.g. after a revive)
        p("Bob").getInventory().setItem(0, p("Alice").getInventory().getItem(0));
        // Bob is alive, so the compass opens no teleporter for him.
        use("Bob");
        assertFalse(p("Bob").getOpenInventory().getTopInventory().getHolder() instanceof TeleporterGUI);
    }

    @Test
    void joinFollowsTheLives() {
        boot("Alice", "Bob");
        eliminate("Alice");
        host.run("quit Alice");
        host.run("join Alice");
        host.run("join Carl");
        // A rejoin with 0 lives brings back spectator mode, hidden from both Bob and the newly
        // joined Carl.
        assertTrue(spectator("Alice"));
        assertFalse(p("Bob").canSee(p("Alice")));
        assertFalse(p("Carl").canSee(p("Alice")));

        host.run("ultimatepvp revive Alice");
        // A revive resets lives to 3 and undoes hiding and flight at once.
        assertEquals(3, lives("Alice"));
        assertFalse(spectator("Alice"));
        assertTrue(p("Bob").canSee(p("Alice")) && p("Carl").canSee(p("Alice")));
        assertFalse(p("Alice").isFlying());

        // revived while offline: the flag is cleared on join
        eliminate("Alice");
        host.run("quit Alice");
        host.run("ultimatepvp revive Alice");
        host.run("join Alice");
        // A revive while offline clears the bypass flag on the next join, and her hit then does
        // damage (Carl 20 to 19).
        assertFalse(spectator("Alice") || plugin().spectatorBypass().hasBypassFlag(p("Alice")));
        host.run("hit Alice Carl");
        assertEquals(19, p("Carl").getHealth());

        // 0 lives without a death (e.g. a glow logout) eliminate on the next join
        host.run("ultimatepvp setlives Carl 0");
        host.run("quit Carl");
        host.run("join Carl");
        // Lives set to 0 by command lead to elimination at the next join.
        assertTrue(spectator("Carl"));
    }

    @Test
    void reviveAfterRestartClearsTheStoredFlag() {
        boot("Alice", "Bob");
        eliminate("Alice");
        host.run("quit Alice");
        // The restart reloads the plugin, so the stored flag comes from saved data.
        host.run("restart");
        host.run("ultimatepvp revive Alice");
        host.run("join Alice");
        assertFalse(plugin().spectatorBypass().hasBypassFlag(p("Alice")));
        // After the offline revive the flag is gone and the player is not invisible, not flying
        // and visible to Bob.
        assertFalse(p("Alice").hasPotionEffect(PotionEffectType.INVISIBILITY) || p("Alice").isFlying());
        assertTrue(p("Bob").canSee(p("Alice")));
    }
}
