/*
 * Each test first writes the plugin's config through TestConfig, with one text replacement applied
 * to the bundled file, and then starts a host on that folder. The tests show that, without a valid
 * master key, only the free features run. A premium setting found at start, or at reload, disables
 * the plugin, after which its commands and action bar give no output. A missing combat-log setting
 * is saved back as the dummy value and refused on the next start.
 */
package de.jalratia.ultimatepvp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path root;

    private void config(String from, String to) throws IOException {
        TestConfig.write(root, from, to);
    }

    @Test
    void startsAtTheFreeTierAndReloadChecksTheKeyAgain() throws IOException {
        // An empty pair leaves the bundled config unchanged.
        config("", "");
        ConsoleHost host = ConsoleHost.start(root.toFile());
        assertTrue(host.output().contains("Kein Master-Key oder ungültiger Key. Nur Standard-Features aktiv."));
        assertTrue(host.output().contains("[Helden] Plugin enabled."));
        // The host loads a single plugin at start, so index 0 is this one.
        assertTrue(Bukkit.getPluginManager().getPlugins()[0].isEnabled());

        config("generate: manuel", "generate: random");
        // The check runs again on reload, so a premium value put in after a clean start disables
        // the running plugin.
        assertTrue(host.run("ultimatepvp reload").contains("linkedheart.generate darf ohne gültigen Master-Key nicht auf 'random' stehen!"));
        assertFalse(Bukkit.getPluginManager().getPlugins()[0].isEnabled());
        host.run("join Alice");
        assertFalse(host.run("ultimatepvp linkedheart start").contains("linked"));
    }

    @Test
    void premiumSettingWithoutKeyDisablesEverything() throws IOException {
        config("webhooks:\n  enabled: false", "webhooks:\n  enabled: true");
        ConsoleHost host = ConsoleHost.start(root.toFile());
        String log = host.output();
        assertTrue(log.contains("Webhooks dürfen ohne gültigen Master-Key nicht aktiviert werden!"));
        // Enabling is aborted with this exception in the log, and there is no "enabled" line.
        assertTrue(log.contains("IllegalPluginAccessException"));
        assertFalse(log.contains("Plugin enabled."));
        assertFalse(Bukkit.getPluginManager().getPlugins()[0].isEnabled());
        host.run("join Alice");
        String out = host.run("Alice: /linkedheart") + host.run("ultimatepvp checklives Alice");
        assertFalse(out.contains("Leben"), out);
        assertFalse(out.contains("Hearts"), out);
        host.tick(200);
        assertFalse(host.output().contains("(action bar)"));
    }

    @Test
    void missingCombatLogIsSavedAsDummyAndRefusedAtTheNextStart() throws IOException {
        // Replacing the line with nothing removes the combat-log setting entirely.
        config("combat-log: kill-on-logout", "");
        ConsoleHost first = ConsoleHost.start(root.toFile());
        assertTrue(first.output().contains("Plugin enabled."));
        first.run("stop");
        // Stopping writes the config back with the missing key filled in as "dummy", which the
        // second start then rejects.
        assertTrue(Files.readString(root.resolve("plugins/Helden/config.yml")).contains("combat-log: dummy"));
        ConsoleHost second = ConsoleHost.start(root.toFile());
        assertTrue(second.output().contains("combat-log darf ohne gültigen Master-Key nicht auf 'dummy' stehen!"));
        assertFalse(second.output().contains("Plugin enabled."));
    }
}
