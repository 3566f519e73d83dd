/*
 * Runs the plugin inside a console host in a fresh temporary directory and checks its combat
 * rules: combat tagging, the combat-only command block, the PvP switch, duels, combat logout,
 * cobweb and pearl limits, the glow cycle and the armour lock. Each test calls boot, which writes
 * the bundled config with replacements, starts the host and joins Alice and Bob. Tests then mix
 * host commands (hit, kill, quit, join, chat commands, tab) with Bukkit events fired directly
 * through cancelled. They assert on host output, health and the plugin's managers, and end with
 * "stop". runOut relies on the one-second combat duration that boot sets.
 */
package de.jalratia.ultimatepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jalratia.ultimatepvp.manager.ArmorLockManager.ArmorSlot;

import host.ConsoleHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatTest {
    /**
     * JUnit makes a new directory for every test, so each boot starts from a freshly written
     * config with no saved lives or duel counts from another test.
     */
    @TempDir Path root;
    ConsoleHost host;
    UltimatePVP plugin;

    /** boots with the bundled config; pairs of (from, to) replacements */
    private void boot(String... repl) throws IOException {
        // The fixed pairs come first: the combat duration drops from 30 to 1 so runOut can end a
        // fight inside a test, and glowing is switched off. The caller's pairs follow and are
        // applied to the result, which is how the glow test turns glowing back on with ("glowing:
        // false", "glowing: true").
        TestConfig.write(root, Stream.concat(Stream.of("combatduration: 30", "combatduration: 1", "glowing: true", "glowing: false"),
                Stream.of(repl)).toArray(String[]::new));
        host = ConsoleHost.start(root.toFile());
        // Index 0 takes the first plugin the host loaded as UltimatePVP; the cast fails if another
        // plugin comes first.
        plugin = (UltimatePVP) Bukkit.getPluginManager().getPlugins()[0];
        host.run("join Alice");
        host.run("join Bob");
    }

    private UUID id(String name) { return host.player(name).getUniqueId(); }
    private boolean fight(String name) { return plugin.combat().isInCombat(id(name)); }
    private int lives(String name) { return plugin.lives().getLives(id(name)); }

    /**
     * callEvent runs every registered listener synchronously before returning, so the flag read
     * afterwards is the listeners' final decision; an event that is not Cancellable throws
     * ClassCastException here.
     */
    private boolean cancelled(Event e) {
        Bukkit.getPluginManager().callEvent(e);
        return ((Cancellable) e).isCancelled();
    }

    /**
     * The 1100 ms sleep outlasts the one-second combat duration, and the 20 ticks afterwards give
     * scheduled tasks a chance to notice the end and send the end-of-fight messages; both are
     * needed.
     */
    private void runOut() throws InterruptedException {
        Thread.sleep(1100);
        host.tick(20);
    }

    @Test
    void hitStartsCombatThatCountsDownBlocksCommandsAndRunsOut() throws Exception {
        boot();
        // The first name is the attacker, so Alice becomes Bob's last attacker and both are
        // tagged.
        host.run("hit Alice Bob");
        assertTrue(fight("Alice") && fight("Bob"));
        assertEquals(id("Alice"), plugin.combat().getLastAttacker(id("Bob")));
        // Twenty ticks let the repeating action-bar task send its in-combat line to both players.
        host.tick(20);
        String bar = host.output();
        assertTrue(bar.contains("[Alice] (action bar) Im Kampf!") && bar.contains("[Bob] (action bar) Im Kampf!"), bar);
        // In combat the command is answered with the refusal and the remaining time; the absent
        // "Unknown" shows the command was stopped before the server looked it up.
        String out = host.run("Alice: /spawn");
        assertTrue(out.contains("[Alice] [ʜᴇʟᴅᴇɴ] Du bist im Kampf und kannst keine Befehle nutzen! (noch "), out);
        assertFalse(out.contains("Unknown"), out);

        runOut();
        out = host.output();
        assertTrue(out.contains("[Alice] [ʜᴇʟᴅᴇɴ] Du bist wieder sicher. Der Kampf ist vorbei!"), out);
        assertTrue(out.contains("[Bob] [ʜᴇʟᴅᴇɴ] Du bist wieder sicher. Der Kampf ist vorbei!"), out);
        assertFalse(fight("Alice"));
        // After the fight runs out the same command is no longer refused.
        assertFalse(host.run("Alice: /spawn").contains("im Kampf"));

        // A projectile counts for its shooter; an own projectile is no fight.
        Player alice = host.player("Alice");
        Projectile arrow = new Projectile(alice.getLocation());
        arrow.setShooter(alice);
        // A self-shot is not cancelled, yet it tags no one, because the attacker is resolved to
        // the shooter and equals the victim.
        assertFalse(cancelled(new EntityDamageByEntityEvent(arrow, alice, 1)));
        assertFalse(fight("Alice"));
        arrow.setShooter(host.player("Bob"));
        // With Bob as shooter the arrow counts as Bob's hit: both are tagged and Bob becomes
        // Alice's last attacker.
        assertFalse(cancelled(new EntityDamageByEntityEvent(arrow, alice, 1)));
        assertTrue(fight("Alice") && fight("Bob"));
        assertEquals(id("Bob"), plugin.combat().getLastAttacker(id("Alice")));
        host.run("stop");
    }

    @Test
    void pvpOffCancelsHitsButNotBetweenDuelOpponents() throws Exception {
        boot();
        host.run("join Carol");
        // Run from the console, the broadcast names the sender as CONSOLE.
        assertTrue(host.run("combat pvpoff").contains("[broadcast] [ʜᴇʟᴅᴇɴ] Das PvP wurde von CONSOLE deaktiviert!"));
        String out = host.run("hit Alice Bob");
        assertTrue(out.contains("[Alice] [ʜᴇʟᴅᴇɴ] PvP ist aktuell deaktiviert!"), out);
        // Health stays at the full 20, so the hit was cancelled before damage and tagged no one.
        assertEquals(20, host.player("Bob").getHealth());
        assertFalse(fight("Alice") || fight("Bob"));
        // The second hit within a minute gets no second notice, so the notice is rate-limited per
        // player.
        assertFalse(host.run("hit Alice Bob").contains("deaktiviert"), "told once a minute");

        // A non-op is refused the subcommand, while tab completion still offers both PvP
        // subcommands.
        assertTrue(host.run("Bob: /combat pvpon").contains("[Bob] You do not have the permissions."));
        assertTrue(host.run("tab Bob /combat p").contains("[Bob] (tab) pvpon, pvpoff"));
        assertFalse(plugin.combat().isPvPEnabled());

        host.run("Alice: /duel Bob");
        host.run("Bob: /duel accept");
        // Duel opponents may hit each other with PvP off: Bob loses one point (20 to 19) and
        // neither is tagged.
        assertFalse(host.run("hit Alice Bob").contains("deaktiviert"));
        assertEquals(19, host.player("Bob").getHealth());
        assertFalse(fight("Alice") || fight("Bob"), "a duel is no combat");
        // Carol is not Alice's duel opponent, so her hit is still refused.
        assertTrue(host.run("hit Carol Alice").contains("[Carol] [ʜᴇʟᴅᴇɴ] PvP ist aktuell deaktiviert!"));

        host.run("op Carol");
        // After op the same command works for Carol and the broadcast names her.
        assertTrue(host.run("Carol: /combat pvpon").contains("[broadcast] [ʜᴇʟᴅᴇɴ] Das PvP wurde von Carol wieder aktiviert!"));
        host.run("hit Carol Alice");
        // With PvP on again a normal hit tags both sides.
        assertTrue(fight("Carol") && fight("Alice"));
        host.run("stop");
    }

    @Test
    void duelDeathCostsNoLifeAndOtherEndsAreClean() throws Exception {
        boot();
        host.run("Alice: /duel Bob");
        host.run("join Carol");
        host.run("Alice: /duel Carol");
        assertTrue(host.run("tab Bob /duel ").contains("[Bob] (tab) accept, cancel"));
        // Alice has open requests to Bob and Carol; Bob accepts first and the duel starts.
        assertTrue(host.run("Bob: /duel accept").contains("[broadcast] [ʜᴇʟᴅᴇɴ] Duell gestartet: Alice vs. Bob"));
        // A second open request of the same requester waits while that duel runs.
        assertEquals("[Carol] [ʜᴇʟᴅᴇɴ] Einer von euch steckt bereits in einem Duell.\n", host.run("Carol: /duel accept"));
        assertEquals(id("Bob"), plugin.duels().getOpponent(id("Alice")));
        // A cobweb in slot 3 marks Bob's inventory so the test can see whether a duel death keeps
        // it.
        host.player("Bob").getInventory().setItem(3, new ItemStack(Material.COBWEB));
        String out = host.run("kill Bob Alice");
        assertTrue(out.contains("[broadcast] [ʜᴇʟᴅᴇɴ] (Duell) Alice hat Bob besiegt!"), out);
        // Death by the opponent keeps all three lives and the inventory, and frees both players.
        assertEquals(3, lives("Bob"));
        assertEquals(Material.COBWEB, host.player("Bob").getInventory().getItem(3).getType());
        assertFalse(plugin.duels().isInDuel(id("Alice")) || plugin.duels().isInDuel(id("Bob")));

        // A death not by the opponent costs a life and ends the duel.
        host.run("Alice: /duel Bob");
        host.run("Bob: /duel accept");
        // kill with no killer counts as a death not caused by the opponent.
        out = host.run("kill Bob");
        assertTrue(out.contains("[Alice] [ʜᴇʟᴅᴇɴ] Dein Duell wurde beendet: Bob (Tod)"), out);
        assertEquals(2, lives("Bob"));
        assertFalse(plugin.duels().isInDuel(id("Alice")));

        // Two duels have been fought, which exhausts the limit of 2; both a new request and Carol
        // accepting Alice's old request are refused.
        assertTrue(host.run("Alice: /duel Bob").contains("Du hast dein Duell-Limit (2) bereits verbraucht."));
        assertTrue(host.run("Carol: /duel accept").contains("Alice hat sein Duell-Limit bereits verbraucht."));
        host.run("Bob: /duel Alice");
        // /duel cancel from the addressed player rejects the request and tells the requester.
        assertTrue(host.run("Alice: /duel cancel").contains("[Bob] [ʜᴇʟᴅᴇɴ] Alice hat deine Duell-Anfrage abgelehnt."));

        // Quitting ends the duel once, without a life lost.
        host.run("Bob: /duel Alice");
        host.run("Alice: /duel accept");
        out = host.run("quit Alice");
        assertTrue(out.contains("[Bob] [ʜᴇʟᴅᴇɴ] Dein Duell wurde beendet: Alice (Logout)"), out);
        assertFalse(plugin.duels().isInDuel(id("Bob")));
        host.run("join Alice");
        // id() looks the player up through the host, so Alice rejoins before her lives are read; 3
        // means the logout cost no life.
        assertEquals(3, lives("Alice"));
        host.run("stop");
    }

    @Test
    void quittingInCombatCostsALifeAndDropsTheItemsWithTheAttackerAsKiller() throws Exception {
        boot();
        // Bob attacks, so Bob is Alice's last attacker and is named as her killer when she logs
        // out.
        host.run("hit Bob Alice");
        // The UUID is kept while Alice is online so her lives and combat state can still be
        // queried after she quits.
        UUID alice = id("Alice");
        host.player("Alice").getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        Location quitAt = host.player("Alice").getLocation();
        String out = host.run("quit Alice");
        assertTrue(out.contains("[broadcast] [ʜᴇʟᴅᴇɴ] Alice hat sich im Kampf ausgeloggt und wurde von Bob getötet! (2 ❤ übrig)"), out);
        assertEquals(2, plugin.lives().getLives(alice), "the life is taken once");
        // The dropped sword is the only item entity here; X and Z are compared within one block of
        // the quit spot.
        Item sword = quitAt.getWorld().getEntitiesByClass(Item.class).iterator().next();
        assertEquals(Material.DIAMOND_SWORD, sword.getItemStack().getType());
        assertEquals(quitAt.getX(), sword.getLocation().getX(), 1);
        assertEquals(quitAt.getZ(), sword.getLocation().getZ(), 1);
        // The quitter's combat and last-attacker entries are removed, while Bob stays tagged.
        assertFalse(plugin.combat().isInCombat(alice));
        assertEquals(null, plugin.combat().getLastAttacker(alice));
        assertTrue(fight("Bob"));

        host.run("join Alice");
        // The dropped sword is not given back on rejoin.
        assertEquals(null, host.player("Alice").getInventory().getItem(0));
        host.run("quit Alice");
        assertEquals(2, plugin.lives().getLives(alice), "out of combat quitting is free");

        host.run("join Alice");
        // With one life left, a combat logout brings Alice to 0.
        host.run("helden setlives Alice 1");
        host.run("hit Bob Alice");
        assertTrue(host.run("quit Alice").contains("(0 ❤ übrig)"));
        assertEquals(0, plugin.lives().getLives(alice));
        host.run("join Alice");
        // Rejoining with 0 lives makes Alice a spectator and sets the stored bypass flag.
        assertTrue(plugin.spectatorBypass().isBypassing(alice));
        assertTrue(plugin.spectatorBypass().hasBypassFlag(host.player("Alice")));
        host.run("stop");
    }

    @Test
    void cobwebAndPearlLimitsHoldOnlyInCombatAndResetAfterwards() throws Exception {
        // Limits are cut to 2 cobwebs and 1 pearl per combat so the test can reach them in a few
        // steps.
        boot("max-cobwebs-per-combat: 64", "max-cobwebs-per-combat: 2",
                "max-enderpearls-per-combat: 32", "max-enderpearls-per-combat: 1");
        Player alice = host.player("Alice");
        // Out of combat three cobwebs and a pearl pass; none of them count toward the limit later.
        for (int i = 0; i < 3; i++) assertFalse(place(alice, Material.COBWEB, i), "free out of combat");
        assertFalse(pearl(alice));

        host.run("hit Alice Bob");
        assertFalse(place(alice, Material.COBWEB, 3));
        // Stone is not counted: the cobwebs at x=3 and x=5 are the first two, and the one at x=6
        // is refused with the limit message.
        assertFalse(place(alice, Material.STONE, 4));
        assertFalse(place(alice, Material.COBWEB, 5));
        assertTrue(place(alice, Material.COBWEB, 6));
        assertTrue(host.output().contains("[Alice] [ʜᴇʟᴅᴇɴ] Du darfst im Kampf nur 2 Cobwebs setzen!"));
        // Bob's first cobweb is allowed, so counts are kept per player.
        assertFalse(place(host.player("Bob"), Material.COBWEB, 7), "counted per player");

        assertFalse(pearl(alice));
        // With a limit of 1 the second pearl launch in the same fight is cancelled.
        assertTrue(pearl(alice));
        assertTrue(host.output().contains("[Alice] [ʜᴇʟᴅᴇɴ] Du hast dein Enderperlen-Limit für diesen Kampf erreicht!"));

        runOut();
        host.run("hit Alice Bob");
        // After the fight runs out and a new one starts, both counters are back at zero.
        assertFalse(place(alice, Material.COBWEB, 8));
        assertFalse(place(alice, Material.COBWEB, 9));
        assertFalse(pearl(alice));
        host.run("stop");
    }

    private boolean place(Player p, Material type, int x) {
        // Each call uses its own x so every placement is a separate block at y=70; the type is set
        // before the event because the listener reads the placed block.
        Block b = p.getWorld().getBlockAt(x, 70, 0);
        b.setType(type);
        return cancelled(new BlockPlaceEvent(b, p));
    }

    private boolean pearl(Player p) {
        // The pearl gets the player as shooter so the launch is counted for that player.
        EnderPearl pearl = new EnderPearl(p.getLocation());
        pearl.setShooter(p);
        return cancelled(new ProjectileLaunchEvent(pearl));
    }

    @Test
    void glowCycleAndQuittingWhileGlowingCostsALife() throws Exception {
        // Glowing is turned back on and its duration cut from 60 to 2 seconds.
        boot("glowing: false", "glowing: true", "glow-duration-seconds: 60", "glow-duration-seconds: 2");
        // One tick is enough for the glow cycle to start for both players.
        host.tick(1);
        String out = host.output();
        assertTrue(out.contains("[Alice] [ʜᴇʟᴅᴇɴ] Du leuchtest nun für 2 Sekunden!"), out);
        assertTrue(host.player("Bob").hasPotionEffect(PotionEffectType.GLOWING));
        UUID alice = id("Alice");
        out = host.run("quit Alice");
        // Quitting while glowing costs a life even without combat: 3 becomes 2.
        assertTrue(out.contains("Du hast beim Ausloggen ein ❤ verloren!"), out);
        assertEquals(2, plugin.lives().getLives(alice));

        // 60 ticks are three seconds at 20 ticks per second, past the two-second glow, so Bob's
        // effect is removed and he is told.
        host.tick(60);
        assertTrue(host.output().contains("[Bob] [ʜᴇʟᴅᴇɴ] Dein Glow ist nun vorbei."));
        assertFalse(host.player("Bob").hasPotionEffect(PotionEffectType.GLOWING));
        host.run("quit Bob");
        host.run("join Bob");
        // Once the glow has ended, quitting costs Bob nothing.
        assertEquals(3, lives("Bob"));
        host.run("stop");
    }

    @Test
    void armourLockFollowsSettingsAndDurationSeconds() throws Exception {
        // The lock duration goes from 600 to 120 seconds, which the message shows as 2 min.
        boot("duration_seconds: 600", "duration_seconds: 120");
        Player alice = host.player("Alice");
        // From the console the toggle is refused; the first toggle by Alice turns the lock off, so
        // it is on by default.
        assertTrue(host.run("settings").contains("Only ingame."));
        assertTrue(host.run("Alice: /settings").contains("[Alice] [ʜᴇʟᴅᴇɴ] ArmorLock ist nun deaktiviert."));
        // With the lock off, putting on a helmet is not cancelled and locks nothing.
        assertFalse(armourSlot(alice, Material.DIAMOND_HELMET, null));
        assertFalse(plugin.armorLock().isLocked(alice.getUniqueId(), ArmorSlot.HELMET));

        assertTrue(host.run("Alice: /settings").contains("[Alice] [ʜᴇʟᴅᴇɴ] ArmorLock ist nun aktiviert."));
        String before = host.output();
        assertFalse(armourSlot(alice, Material.DIAMOND_BOOTS, null), "boots do not fit the helmet slot");
        // Boots on the helmet slot fit nothing there, so no lock starts and the output is
        // unchanged.
        assertEquals(before, host.output());
        assertFalse(armourSlot(alice, Material.DIAMOND_HELMET, null));
        assertTrue(host.output().contains("[Alice] [ʜᴇʟᴅᴇɴ] ArmorLock aktiv für Helm: 2 min"));
        assertTrue(plugin.armorLock().isLocked(alice.getUniqueId(), ArmorSlot.HELMET));

        // Taking the worn helmet off, or swapping it by right-click, is refused.
        assertTrue(armourSlot(alice, null, new ItemStack(Material.DIAMOND_HELMET)));
        // Taking the worn helmet off is cancelled, and the remaining time is given down to the
        // second.
        assertTrue(host.output().contains("[Alice] [ʜᴇʟᴅᴇɴ] Dein Helm ist noch 1 min 59 s gesperrt!"));
        ItemStack iron = new ItemStack(Material.IRON_HELMET);
        // A right-click with another helmet in hand would swap the locked one, so it is cancelled
        // too.
        assertTrue(cancelled(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, iron, EquipmentSlot.HAND)));

        // Shift-click and right-click put pieces on into empty slots.
        alice.getInventory().setItem(9, new ItemStack(Material.DIAMOND_BOOTS));
        // Shift-clicking boots from container slot 9 equips them, and the listener locks the boots
        // slot.
        cancelled(new InventoryClickEvent(alice.getOpenInventory(), SlotType.CONTAINER, 9, ClickType.SHIFT_LEFT));
        assertTrue(plugin.armorLock().isLocked(alice.getUniqueId(), ArmorSlot.BOOTS));
        ItemStack legs = new ItemStack(Material.DIAMOND_LEGGINGS);
        // A right-click into the empty leggings slot is allowed and starts that slot's lock.
        assertFalse(cancelled(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, legs, EquipmentSlot.HAND)));
        assertTrue(plugin.armorLock().isLocked(alice.getUniqueId(), ArmorSlot.LEGGINGS));
        host.run("stop");
    }

    /** a click on the helmet slot (raw 5) with this cursor while wearing this helmet */
    private boolean armourSlot(Player p, Material cursor, ItemStack worn) {
        // In the player inventory's own numbering 39 is the helmet, while the view's raw slot 5
        // used below is the same helmet slot; a null worn item leaves the slot empty.
        p.getInventory().setItem(39, worn);
        p.getOpenInventory().setCursor(cursor == null ? null : new ItemStack(cursor));
        return cancelled(new InventoryClickEvent(p.getOpenInventory(), SlotType.ARMOR, 5, ClickType.LEFT));
    }
}
