/*
 * Drives the plugin through the console host: before each test a server starts in a fresh
 * temporary folder with Alice and Bob online. Each test then feeds it console or player lines and
 * checks one of three things: the reply to that single line, the whole log, or the plugin's state
 * read back through its lives, nametags and countdown objects. The lives, LinkedHeart, countdown,
 * reload, alias and tab-completion paths are covered, along with persistence across a stop and a
 * start on the same folder.
 */
package de.jalratia.ultimatepvp;

import static org.junit.jupiter.api.Assertions.*;

import host.ConsoleHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LivesTest {

    /**
     * JUnit gives each test its own empty folder, so lives, links and config written in one test
     * never reach another. Only livesSurviveRestart reuses the folder on purpose, inside a single
     * test.
     */
    @TempDir File dir;
    ConsoleHost host;

    @BeforeEach
    void boot() {
        host = ConsoleHost.start(dir);
        host.run("join Alice");
        host.run("join Bob");
    }

    @AfterEach
    void stop() { host.run("stop"); }

    UltimatePVP plugin() { return JavaPlugin.getPlugin(UltimatePVP.class); }
    /**
     * Lives are looked up by the UUID of the offline player, so this also works for players who
     * have quit or never joined, such as Carl in livesSurviveRestart.
     */
    int lives(String name) { return plugin().lives().getLives(Bukkit.getOfflinePlayer(name).getUniqueId()); }
    /**
     * Only the text printed while this one line runs is searched, because run clears the per-line
     * buffer before handling the line.
     */
    boolean says(String line, String text) { return host.run(line).contains(text); }

    @Test
    void livesCommands() {
        // A player starts with 3 hearts, so adding 2 gives the 5 checked on the next line.
        assertTrue(says("ultimatepvp addlive Alice 2", "Alice has 2 Hearts received."));
        assertEquals(5, lives("Alice"));
        // Removing 9 from 5 would give -4, but the count stops at 0.
        assertTrue(says("ultimatepvp removelive Alice 9", "Alice has 9 Hearts losed."));
        assertEquals(0, lives("Alice"));
        // A negative setlives value also ends at 0, the same floor that removelive reaches.
        host.run("ultimatepvp setlives Alice -4");
        assertEquals(0, lives("Alice"));
        assertTrue(says("ultimatepvp setlives Alice 1", "Alice has now 1 Hearts."));
        assertTrue(says("ultimatepvp check Alice", "Alice has 1 Hearts."));
        assertTrue(says("ultimatepvp checklives Bob", "Bob has 3 Hearts."));

        // None of the failing lines from here to the usage checks change Alice's count, which is
        // confirmed to still be 1 at the end.
        assertTrue(says("ultimatepvp setlives Alice x", "Uncorrect number!"));
        assertTrue(says("ultimatepvp addlive Zed 1", "Player not found!"));
        assertTrue(says("ultimatepvp checklives Zed", "Player not found!"));
        assertTrue(says("ultimatepvp removelive Alice", "/ultimatepvp removelive <Spieler> <Anzahl>"));
        assertTrue(says("ultimatepvp checklives", "/ultimatepvp checklives <Spieler>"));
        assertTrue(says("ultimatepvp", "Use: /ultimatepvp <addlive|"));
        assertTrue(says("ultimatepvp fly", "Unknown subcommand!"));
        assertEquals(1, lives("Alice"));
    }

    @Test
    void livesSurviveRestart() {
        host.run("ultimatepvp setlives Alice 1");
        // Stopping and starting a new host on the same folder shows that the count set just before
        // was written to disk. Carl never joined, yet he reads 3, the starting value for a player
        // with no stored entry.
        host.run("stop");
        host = ConsoleHost.start(dir);
        assertEquals(1, lives("Alice"));
        assertEquals(3, lives("Carl"));
    }

    @Test
    void reviveOfflinePardons() {
        host.run("ultimatepvp setlives Bob 0");
        host.run("quit Bob");
        Bukkit.getBanList(BanList.Type.NAME).addBan("Bob", "out", (Date) null, "test");
        assertTrue(says("ultimatepvp revive Bob", "Bob has been revived (3 hearts)."));
        assertEquals(3, lives("Bob"));
        assertFalse(Bukkit.getBanList(BanList.Type.NAME).isBanned("Bob"));
        assertTrue(says("ultimatepvp revive", "/criticalpvp revive <Player>"));
    }

    @Test
    void linkedHeartAdmin() {
        host.run("join Carl");
        assertTrue(says("ultimatepvp linkedheart check Alice", "No partner set."));
        assertTrue(says("ultimatepvp linkedheart Alice Bob", "Alice and Bob have been manually linked."));
        assertTrue(says("ultimatepvp linkedheart check Bob", "Partner: Alice"));
        // Linking Alice to Carl replaces her link to Bob, so Bob no longer reports Alice as his
        // partner.
        host.run("ultimatepvp linkedheart Alice Carl");
        assertTrue(says("ultimatepvp linkedheart check Carl", "Partner: Alice"));
        assertFalse(says("ultimatepvp linkedheart check Bob", "Partner: Alice"));
        // The link is stored in the plugin's data folder under links.<Carl's UUID>, with Alice's
        // UUID as the value.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dir, "plugins/Helden/linkedhearts.yml"));
        assertEquals(Bukkit.getOfflinePlayer("Alice").getUniqueId().toString(),
                saved.getString("links." + Bukkit.getOfflinePlayer("Carl").getUniqueId()));

        // With the bundled config, the start subcommand answers with this refusal instead of
        // generating links.
        assertTrue(says("ultimatepvp linkedheart start", "only can generated automatically"));
        // Zed has never joined, so the "online" check fails even though Alice is present.
        assertTrue(says("ultimatepvp linkedheart Alice Zed", "Both players must be online!"));
        assertTrue(says("ultimatepvp linkedheart check", "linkedheart check <Player>"));
        // The change is made only in memory, with no reload, and both the admin check and the
        // player command report it at once.
        plugin().getConfig().set("linkedheart.enabled", false);
        assertTrue(says("ultimatepvp linkedheart check Carl", "LinkedHeart is currently not enabled."));
        assertTrue(says("Alice: /linkedheart", "LinkedHeart ist derzeit deaktiviert."));
    }

    @Test
    void linkedHeartPlayerCommand() {
        // While Alice still has hearts, /linkedheart shows her count. At 0 it reports that her
        // link is not active, and once linked it names the partner.
        assertTrue(says("Alice: /linkedheart", "Du hast noch 3 Leben."));
        host.run("ultimatepvp setlives Alice 0");
        assertTrue(says("Alice: /linkedheart", "Dein LinkedHeart ist noch nicht aktiv."));
        host.run("ultimatepvp linkedheart Alice Bob");
        assertTrue(says("Alice: /linkedheart", "Dein LinkedHeart-Partner: Bob"));
        assertTrue(says("linkedheart", "Dieser Befehl geht nur im Spiel."));
    }

    @Test
    void heartsBar() {
        host.run("ultimatepvp setlives Bob 0");
        // The ticks let the repeating bar task draw Bob's bar once before the link and again after
        // it. That is why the log holds both the "Nicht Aktiv" bar and the bar naming Alice.
        host.tick(20);
        host.run("ultimatepvp linkedheart Alice Bob");
        host.tick(40);
        String out = host.output();
        // Alice, who still has her hearts, gets a bar made of a single glyph instead of the
        // heart-and-partner text.
        assertTrue(out.contains("[Alice] (action bar) <U+E919>"));
        assertTrue(out.contains("[Bob] (action bar) \u2764 | Nicht Aktiv"));
        assertTrue(out.contains("[Bob] (action bar) \u2764 | Alice"));
    }

    @Test
    void nametagsCountdownReload() throws Exception {
        host.run("ultimatepvp nametags off");
        assertFalse(plugin().nametags().isEnabled());
        assertTrue(says("ultimatepvp nametags on", "Nametags have been enabled."));
        assertTrue(plugin().nametags().isEnabled());
        assertTrue(says("ultimatepvp nametags maybe", "/criticalpvp nametags <on|off>"));

        host.tick(40);
        String tasks = host.run("tasks");
        assertTrue(says("ultimatepvp countdown start 5", "Countdown startet (5s)."));
        // At 20 ticks a second, one second of the 5-second countdown leaves 4.
        host.tick(20);
        assertTrue(host.output().contains("[Alice] Start in 4 Sekunden."));
        // 20 plus 100 ticks is 6 seconds, past the 5-second countdown, so the scatter has run.
        host.tick(100);
        assertTrue(host.output().contains("Du wurdest an einen zufälligen Ort teleportiert."));
        Location a = host.player("Alice").getLocation(), b = host.player("Bob").getLocation();
        assertFalse(a.getX() == b.getX() && a.getZ() == b.getZ());
        // According to the message, a spot at 0.5, 0.5 is the spawn fallback, so a random spot
        // must differ from it.
        assertFalse(a.getX() == 0.5 && a.getZ() == 0.5, "not the spawn fallback");
        assertFalse(plugin().countdown().isRunning());
        host.tick(20);
        // After 20 more ticks the count must equal the baseline, meaning the countdown's temporary
        // tasks have all ended.
        assertEquals(tasks, host.run("tasks"), "the bar fade and the scatter end");
        // A value that is not a number falls back to the 120-second default instead of being
        // refused.
        assertTrue(says("ultimatepvp countdown start x", "use default: 120s"));
        assertTrue(says("ultimatepvp countdown stop", "Countdown stoppt."));
        assertFalse(plugin().countdown().isRunning());

        File cfg = new File(dir, "plugins/Helden/config.yml");
        // The config file on disk is rewritten before the reload. If it did not contain "radius:
        // 5000", the replace would change nothing and the reload message check would fail.
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath(), StandardCharsets.UTF_8)
                .replace("radius: 5000", "radius: 700"));
        assertTrue(says("ultimatepvp reload", "Actuel RTP-Radius: 700 Blocks."));
    }

    @Test
    void heldenAliasAndTab() {
        host.run("op Alice");
        // As an operator, Alice reaches the same subcommands through /helden.
        assertTrue(says("Alice: /helden setlives Bob 2", "Bob has now 2 Hearts."));
        assertTrue(says("tab Alice /ultimatepvp linkedheart ", "(tab) start, check"));
        // Either order is accepted, since the order of the player names is not fixed.
        assertTrue(says("tab Alice /helden revive ", "(tab) Alice, Bob") || says("tab Alice /helden revive ", "(tab) Bob, Alice"));
        assertTrue(says("tab Alice /helden ", "addlive, removelive, setlives, checklives"));
        // Bob is not an operator, so his setlives is not carried out and his count stays at 2.
        host.run("Bob: /helden setlives Bob 9");
        assertEquals(2, lives("Bob"));
    }
}
