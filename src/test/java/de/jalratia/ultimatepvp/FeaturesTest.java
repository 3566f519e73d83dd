/*
 * Checks features outside combat: carrying players and mobs, instant leaf decay, the nametag team,
 * the first-join scatter, info commands, the served texture pack, announcements and the player
 * limit. boot writes the bundled config with glowing off into a named subdirectory of the
 * temporary root and starts the host there. A test can therefore stop and boot a second time with
 * other settings and fresh data. Tests fire Bukkit events directly and read blocks, locations,
 * teams and host output. Several wait a few ticks because scatter, carrying and the limit check
 * run on the scheduler.
 */
package de.jalratia.ultimatepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeaturesTest {
    @TempDir Path root;
    ConsoleHost host;
    UltimatePVP plugin;

    /** boots in dir with the bundled config; pairs of (from, to) replacements */
    private void boot(String dir, String... repl) throws IOException {
        // Each name gets its own subdirectory, so the leaf and discord tests' second boot starts
        // without the first run's data.
        TestConfig.write(root.resolve(dir), Stream.concat(Stream.of("glowing: true", "glowing: false"), Stream.of(repl)).toArray(String[]::new));
        host = ConsoleHost.start(root.resolve(dir).toFile());
        plugin = (UltimatePVP) Bukkit.getPluginManager().getPlugins()[0];
    }

    /**
     * Fires a main-hand right-click on the entity; cancelled means the carry listener acted on it.
     */
    private boolean rightClick(Player p, Entity target) {
        PlayerInteractEntityEvent e = new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    private void assertAt(Location expected, Entity e) {
        // A tolerance of 1e-9 checks exact positions up to floating-point rounding.
        assertEquals(expected.getX(), e.getLocation().getX(), 1e-9);
        assertEquals(expected.getY(), e.getLocation().getY(), 1e-9);
        assertEquals(expected.getZ(), e.getLocation().getZ(), 1e-9);
    }

    @Test
    void carryPicksUpFollowsAndPutsDown() throws IOException {
        boot("s");
        host.run("join Alice");
        host.run("join Bob");
        Player alice = host.player("Alice"), bob = host.player("Bob");
        // Five ticks let the first-join scatter finish, so it can't move Alice after the test's
        // own teleports.
        host.tick(5); // first-join scatter done
        Zombie zombie = alice.getWorld().spawn(alice.getLocation(), Zombie.class);
        // neither standing nor with an item in hand
        assertFalse(rightClick(alice, bob));
        alice.setSneaking(true);
        alice.getInventory().setItem(0, new ItemStack(Material.STONE));
        assertFalse(rightClick(alice, bob));
        alice.getInventory().setItem(0, null);

        // Output is read from this offset so only the pickup message is checked.
        int n = host.output().length();
        assertTrue(rightClick(alice, bob));
        assertTrue(host.output().substring(n).contains("[Alice] [ʜᴇʟᴅᴇɴ] Du trägst jetzt Bob."));
        alice.teleport(new Location(alice.getWorld(), 100, 70, -20));
        host.tick(1);
        // Each tick the carried player is put 1.2 blocks above the carrier (70 to 71.2).
        assertAt(new Location(alice.getWorld(), 100, 71.2, -20), bob);
        alice.teleport(new Location(alice.getWorld(), 105, 70, -20));
        host.tick(1);
        assertAt(new Location(alice.getWorld(), 105, 71.2, -20), bob);
        // Bob, being carried, can't pick up his carrier
        bob.setSneaking(true);
        // Bob is sneaking but is being carried, so he can't take Alice.
        assertFalse(rightClick(bob, alice));
        alice.setSneaking(false);
        // Putting down does not need sneaking: Alice no longer sneaks and the right-click still
        // sets Bob down at her feet.
        assertTrue(rightClick(alice, bob));
        assertTrue(host.output().contains("[Alice] [ʜᴇʟᴅᴇɴ] Du hast Bob abgesetzt."));
        assertAt(alice.getLocation(), bob);
        alice.teleport(new Location(alice.getWorld(), 0, 70, 0));
        host.tick(1);
        // Once set down, Bob no longer follows Alice.
        assertAt(new Location(alice.getWorld(), 105, 70, -20), bob);

        // a mob, put down by a sneaking right-click on a block; a carrier who quits drops it
        assertTrue(rightClick(bob, zombie));
        alice.setSneaking(true);
        assertFalse(rightClick(alice, zombie));
        // A right-click on a block with an empty hand sets the mob down at the carrier's position
        // and is cancelled.
        PlayerInteractEvent click = new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, null, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
        assertAt(bob.getLocation(), zombie);
        assertTrue(rightClick(bob, zombie));
        host.run("quit Bob");
        host.tick(1);
        Location before = zombie.getLocation();
        host.run("join Bob");
        host.player("Bob").teleport(new Location(alice.getWorld(), 9, 80, 9));
        host.tick(1);
        // After Bob quits carrying the zombie, moving him no longer moves it.
        assertAt(before, zombie);
    }

    /** log at the origin, a second log at x=5; leaves around as Minecraft counts them */
    private World tree() {
        // Three logs: the one broken at the origin, one at x=5, and one at (0,69,2) with air at
        // (0,69,1) in between.
        World w = Bukkit.getWorld("world");
        w.getBlockAt(0, 70, 0).setType(Material.OAK_LOG);
        w.getBlockAt(5, 70, 0).setType(Material.OAK_LOG);
        w.getBlockAt(0, 69, 2).setType(Material.OAK_LOG);
        // Counted through leaves, (4,70,0) is 1 step from the log at x=5, (1,70,0) is 4, (1,72,0)
        // is 6 and (1,73,0) is 7; (0,70,-1) and (-1,70,0) touch only the origin log.
        int[][] leaves = {{1, 70, 0}, {2, 70, 0}, {3, 70, 0}, {4, 70, 0}, {1, 71, 0}, {1, 72, 0}, {1, 73, 0},
                {0, 70, -1}, {-1, 70, 0}, {0, 69, 0}, {0, 70, 1}};
        for (int[] l : leaves) w.getBlockAt(l[0], l[1], l[2]).setType(Material.OAK_LEAVES);
        ((Leaves) w.getBlockAt(0, 70, 1).getBlockData()).setPersistent(true);
        // The break is fired for Alice so the listener's check on the breaker applies.
        Bukkit.getPluginManager().callEvent(new BlockBreakEvent(w.getBlockAt(0, 70, 0), host.player("Alice")));
        return w;
    }

    private Material at(World w, int x, int y, int z) { return w.getBlockAt(x, y, z).getType(); }

    @Test
    void leavesNoLogHoldsDecayAtOnceWhenEnabled() throws IOException {
        boot("on", "InstaLeafDecay:\n  enabled: false", "InstaLeafDecay:\n  enabled: true");
        host.run("join Alice");
        World w = tree();
        // held through leaves by the log at x=5 (up to 6 steps)
        for (int[] l : new int[][] {{1, 70, 0}, {4, 70, 0}, {1, 72, 0}}) assertEquals(Material.OAK_LEAVES, at(w, l[0], l[1], l[2]));
        // 7 steps away, held by nothing, a log 2 blocks off through air, persistent
        assertEquals(Material.AIR, at(w, 1, 73, 0));
        assertEquals(Material.AIR, at(w, 0, 70, -1));
        assertEquals(Material.AIR, at(w, -1, 70, 0));
        assertEquals(Material.AIR, at(w, 0, 69, 0));
        assertEquals(Material.OAK_LEAVES, at(w, 0, 70, 1));
        // a break that a spectator can't make decays nothing
        host.run("ultimatepvp setlives Alice 0");
        host.run("quit Alice");
        host.run("join Alice");
        // Rebuilding the tree puts the leaves back; broken by the spectator, nothing decays.
        tree();
        assertEquals(Material.OAK_LEAVES, at(w, 1, 73, 0));
        host.run("stop");

        boot("off");
        host.run("join Alice");
        w = tree();
        // With the feature off, even the leaf 7 steps out and the unsupported one stay.
        assertEquals(Material.OAK_LEAVES, at(w, 1, 73, 0));
        assertEquals(Material.OAK_LEAVES, at(w, -1, 70, 0));
    }

    @Test
    void nametagsTeamTakesEveryJoinAndHidesNamesWhenOff() throws IOException {
        boot("s");
        host.run("join Alice");
        // The tick between joins means Bob's later join must also add him to the team.
        host.tick(1);
        host.run("join Bob");
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("helden_nt");
        assertTrue(team.hasEntry("Alice") && team.hasEntry("Bob"));
        assertEquals(Team.OptionStatus.ALWAYS, team.getOption(Team.Option.NAME_TAG_VISIBILITY));
        // The off command changes the option on the same team rather than making a new one.
        host.run("ultimatepvp nametags off");
        assertEquals(Team.OptionStatus.NEVER, team.getOption(Team.Option.NAME_TAG_VISIBILITY));
    }

    @Test
    void onlyTheFirstJoinIsScattered() throws IOException {
        boot("s");
        host.run("join Alice");
        host.tick(5);
        assertTrue(host.output().contains("[Alice] [ʜᴇʟᴅᴇɴ] Du wurdest zufällig teleportiert!"));
        // The scatter moved Alice away from the origin and set her 65.1 high, on top of the ground
        // block at 64.
        assertFalse(host.player("Alice").getLocation().getX() == 0 && host.player("Alice").getLocation().getZ() == 0);
        assertEquals(65.1, host.player("Alice").getLocation().getY(), 1e-9, "on the ground block at 64, not inside it");
        host.run("quit Alice");
        host.run("join Alice");
        // Only output after the second join is checked, so the first scatter message can't count.
        int n = host.output().length();
        host.tick(5);
        assertFalse(host.output().substring(n).contains("teleportiert"));
    }

    @Test
    void pluginHubAndDiscordAnswerPlayersAndConsole() throws IOException {
        boot("s");
        host.run("join Alice");
        // Both names and both senders print the plugin version and the notice that no valid key is
        // active.
        for (String cmd : new String[] {"Alice: /pluginhub", "Alice: /phub", "Alice: /license", "license"}) {
            String out = host.run(cmd);
            assertTrue(out.contains("] [ʜᴇʟᴅᴇɴ] Helden v1.0.0"), out);
            assertTrue(out.contains("] [ʜᴇʟᴅᴇɴ] Kein gültiger Master-Key: nur Standard-Features aktiv."), out);
        }
        // Tab after the command gives an empty list, so it has no arguments.
        assertEquals("[Alice] (tab) \n", host.run("tab Alice /phub "));
        assertEquals("[Alice] [ʜᴇʟᴅᴇɴ] Discord: https://discord.gg/helden\n", host.run("Alice: /discord"));
        assertTrue(host.run("discord").contains("[console] [ʜᴇʟᴅᴇɴ] Discord: https://discord.gg/helden"));
        host.run("stop");

        // commands.discord false is premium: without a key the plugin is disabled
        boot("x", "  discord: true", "  discord: false");
        assertTrue(host.output().contains("Einige commands dürfen ohne gültigen Master-Key"));
        assertFalse(plugin.isEnabled());
        host.run("join Alice");
        assertFalse(host.run("Alice: /discord").contains("Discord:"));
    }

    @Test
    void texturePackIsServedAndSentOnJoin() throws Exception {
        int port;
        // Binding port 0 picks a free port; the socket is closed so the plugin's HTTP server can
        // take it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // The port and the advertised host are replaced; the file is fetched from localhost while
        // the join message names the configured host.
        boot("s", "port: 0", "port: " + port, "host: localhost", "host: play.example.org");
        try {
            String out = host.run("join Alice");
            byte[] pack;
            try (InputStream in = new URL("http://localhost:" + port + "/texturepack.zip").openStream()) { pack = in.readAllBytes(); }
            // The join line must carry the SHA-1 hex of exactly the bytes served, so the plugin
            // hashes the same file it serves.
            String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(pack));
            assertTrue(pack.length > 0);
            assertEquals("[Alice] (resource pack) http://play.example.org:" + port + "/texturepack.zip " + sha1 + "\n", out);
        } finally {
            host.run("stop");
        }
    }

    @Test
    void announcementsReachEveryone() throws IOException {
        boot("s");
        host.run("join Alice");
        host.run("join Bob");
        // Op lets Alice use /announce.
        host.run("op Alice");
        String out = host.run("Alice: /announce Hallo Leute");
        for (String p : new String[] {"Alice", "Bob"}) {
            // Each player gets the prefixed message followed by the pling sound.
            assertTrue(out.contains("[" + p + "] [ᴀɴᴋüɴᴅɪɢᴜɴɢ] Hallo Leute\n[" + p + "] (sound) minecraft:block.note_block.pling"), out);
        }
        // Sent from the console, each player gets a title and the experience sound.
        out = host.run("bigannounce Achtung");
        for (String p : new String[] {"Alice", "Bob"}) {
            assertTrue(out.contains("[" + p + "] (title) >> ANNOUNCEMENT << | Achtung\n[" + p + "] (sound) minecraft:entity.experience_orb.pickup"), out);
        }
        // Without a message, only the sender gets the usage line.
        assertEquals("[Alice] [ʜᴇʟᴅᴇɴ] Please enter a message use: /announce <Message>\n", host.run("Alice: /announce"));
        assertTrue(host.run("Alice: /bigannounce").contains("Please enter a message use: /bigannounce <Message>"));
    }

    @Test
    void eleventhPlayerDisablesThePluginAtTheNextCheck() throws IOException {
        boot("s");
        for (int i = 1; i <= 10; i++) host.run("join P" + i);
        // Ten players stay within the limit across a full 100 ticks.
        host.tick(100);
        assertTrue(plugin.isEnabled());
        host.run("join P11");
        // After the eleventh join 99 ticks pass without a check; the next tick completes the
        // 100-tick period, the check runs and the plugin disables itself.
        host.tick(99);
        assertTrue(plugin.isEnabled());
        host.tick(1);
        assertTrue(host.output().contains("Spielerlimit überschritten. Plugin wird deaktiviert!"));
        assertFalse(plugin.isEnabled());
    }
}
