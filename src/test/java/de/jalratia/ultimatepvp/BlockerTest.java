/*
 * Boots the plugin in a console test host and joins one player, Alice. Each test fires Bukkit
 * events straight at the plugin manager and checks both the event's outcome and the text printed
 * to the host. It first shows the blocked case, then an allowed neighbour: another item, mob, hand
 * or action. Finally it flips the config switch at run time and shows the same event passing.
 */
package de.jalratia.ultimatepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every "no..." switch on; each test checks its blocker, then switches it off at run time. */
class BlockerTest {
    @TempDir Path root;
    ConsoleHost host;
    UltimatePVP plugin;
    Player alice;

    @BeforeEach
    void boot() throws IOException {
        TestConfig.write(root, "glowing: true", "glowing: false", "noopgap: false", "noopgap: true",
                "nonetherite: false", "nonetherite: true", "nototem: false", "nototem: true",
                "nofireworkcrossbow: false", "nofireworkcrossbow: true", "nofireworks: false", "nofireworks: true",
                "novillagertrade: false", "novillagertrade: true");
        host = ConsoleHost.start(root.toFile());
        // The cast relies on the host listing this plugin first among its plugins.
        plugin = (UltimatePVP) Bukkit.getPluginManager().getPlugins()[0];
        host.run("join Alice");
        alice = host.player("Alice");
    }

    /** fires the event, returns what was printed meanwhile */
    private String fire(Event e) {
        // Recording the buffer length first means substring(n) returns only what this event
        // printed, so an empty result proves the event printed nothing.
        int n = host.output().length();
        Bukkit.getPluginManager().callEvent(e);
        return host.output().substring(n);
    }

    private ItemStack item(Material m, Enchantment ench) {
        ItemStack i = new ItemStack(m);
        // Enchanted books hold enchantments as stored enchants in EnchantmentStorageMeta, so the
        // book branch stores it there; other items get it directly, and addUnsafeEnchantment skips
        // the usual item and level checks.
        if (ench != null && i.getItemMeta() instanceof EnchantmentStorageMeta book) book.addStoredEnchant(ench, 1, true);
        else if (ench != null) i.addUnsafeEnchantment(ench, 1);
        return i;
    }

    @Test
    void netheriteResultIsClearedAtTheSmithingTable() {
        // Opening the smithing inventory first gives the event a view that belongs to Alice, who
        // then receives the denial message.
        alice.openInventory(new Inventory(InventoryType.SMITHING, 4, null));
        PrepareSmithingEvent e = new PrepareSmithingEvent(alice.getOpenInventory(), item(Material.NETHERITE_SWORD, null));
        assertTrue(fire(e).contains("[Alice] [ʜᴇʟᴅᴇɴ] Netherite ist deaktiviert!"));
        assertNull(e.getResult());
        // A diamond result passes untouched and prints nothing, so only netherite results are
        // cleared.
        e = new PrepareSmithingEvent(alice.getOpenInventory(), item(Material.DIAMOND_SWORD, null));
        assertEquals("", fire(e));
        assertNotNull(e.getResult());
        // Changing the setting in memory, with no reload, is expected to take effect on the very
        // next event.
        plugin.getConfig().set("nonetherite", false);
        e = new PrepareSmithingEvent(alice.getOpenInventory(), item(Material.NETHERITE_SWORD, null));
        fire(e);
        assertNotNull(e.getResult());
    }

    @Test
    void totemDoesNotSaveAPlayer() {
        EntityResurrectEvent e = new EntityResurrectEvent(alice);
        assertTrue(fire(e).contains("[Alice] [ʜᴇʟᴅᴇɴ] Totems sind deaktiviert!"));
        assertTrue(e.isCancelled());
        // without a totem the event arrives cancelled: no message
        assertEquals("", fire(e));
        // A zombie's resurrection is not cancelled: the totem block applies only to players.
        EntityResurrectEvent mob = new EntityResurrectEvent(new Zombie(alice.getLocation()));
        fire(mob);
        assertFalse(mob.isCancelled());
        plugin.getConfig().set("nototem", false);
        e = new EntityResurrectEvent(alice);
        fire(e);
        assertFalse(e.isCancelled());
    }

    /** table roll, anvil result, taking the result; then the allow switch lets all of it through */
    private void enchantBlocked(Enchantment ench, String name, String allowKey) {
        // The roll map must be mutable, because the blocker is expected to remove the enchantment
        // from it in place; isEmpty afterwards shows it was removed.
        Map<Enchantment, Integer> roll = new HashMap<>(Map.of(ench, 1));
        assertTrue(fire(new EnchantItemEvent(alice, item(Material.BOW, null), roll)).contains(name + " ist deaktiviert!"));
        assertTrue(roll.isEmpty());

        AnvilInventory anvil = new AnvilInventory();
        anvil.setItem(0, item(Material.BOW, null));
        anvil.setItem(1, item(Material.ENCHANTED_BOOK, ench));
        // Slot 2 holds the anvil result, a bow that already carries the enchantment, which the
        // prepare event is expected to set to null.
        anvil.setItem(2, item(Material.BOW, ench));
        alice.openInventory(anvil);
        PrepareAnvilEvent prep = new PrepareAnvilEvent(alice.getOpenInventory(), anvil.getItem(2));
        fire(prep);
        assertNull(prep.getResult());
        // Clicking the result slot is tested on its own and must be cancelled with a message,
        // apart from the prepare event.
        InventoryClickEvent take = new InventoryClickEvent(alice.getOpenInventory(), InventoryType.SlotType.RESULT, 2, ClickType.LEFT);
        assertTrue(fire(take).contains(name + " ist deaktiviert!"));
        assertTrue(take.isCancelled());

        // allowKey works in the opposite sense to the "no..." switches: setting it true has to let
        // the table roll, the anvil result and the click through.
        plugin.getConfig().set(allowKey, true);
        roll = new HashMap<>(Map.of(ench, 1));
        fire(new EnchantItemEvent(alice, item(Material.BOW, null), roll));
        // A size of 1 shows the rolled enchantment stayed in the map.
        assertEquals(1, roll.size());
        prep = new PrepareAnvilEvent(alice.getOpenInventory(), anvil.getItem(2));
        fire(prep);
        assertNotNull(prep.getResult());
        take = new InventoryClickEvent(alice.getOpenInventory(), InventoryType.SlotType.RESULT, 2, ClickType.LEFT);
        fire(take);
        assertFalse(take.isCancelled());
    }

    @Test
    void mendingAndPunchStayOffTableAndAnvil() {
        enchantBlocked(Enchantment.MENDING, "Mending", "allow-mending");
        enchantBlocked(Enchantment.PUNCH, "Punch", "allow-punch");
    }

    @Test
    void enchantedGoldenAppleCantBeEaten() {
        PlayerItemConsumeEvent e = new PlayerItemConsumeEvent(alice, item(Material.ENCHANTED_GOLDEN_APPLE, null));
        assertTrue(fire(e).contains("[Alice] OP-Gapples sind deaktiviert!"));
        assertTrue(e.isCancelled());
        // A plain golden apple stays edible; only the enchanted kind is blocked.
        e = new PlayerItemConsumeEvent(alice, item(Material.GOLDEN_APPLE, null));
        fire(e);
        assertFalse(e.isCancelled());
        plugin.getConfig().set("noopgap", false);
        e = new PlayerItemConsumeEvent(alice, item(Material.ENCHANTED_GOLDEN_APPLE, null));
        fire(e);
        assertFalse(e.isCancelled());
    }

    @Test
    void crossbowShootsNoFirework() {
        EntityShootBowEvent e = new EntityShootBowEvent(alice, item(Material.CROSSBOW, null),
                item(Material.FIREWORK_ROCKET, null), new Firework(alice.getLocation()));
        assertTrue(fire(e).contains("[Alice] [ʜᴇʟᴅᴇɴ] Feuerwerk mit der Armbrust ist deaktiviert!"));
        assertTrue(e.isCancelled());
        // The same crossbow shooting an arrow with a plain Projectile is allowed, so only firework
        // shots are refused.
        e = new EntityShootBowEvent(alice, item(Material.CROSSBOW, null), item(Material.ARROW, null), new Projectile(alice.getLocation()));
        fire(e);
        assertFalse(e.isCancelled());
        plugin.getConfig().set("nofireworkcrossbow", false);
        e = new EntityShootBowEvent(alice, item(Material.CROSSBOW, null),
                item(Material.FIREWORK_ROCKET, null), new Firework(alice.getLocation()));
        fire(e);
        assertFalse(e.isCancelled());
    }

    @Test
    void fireworkCantBeUsed() {
        PlayerInteractEvent e = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, item(Material.FIREWORK_ROCKET, null), EquipmentSlot.HAND);
        assertTrue(fire(e).contains("[Alice] [ʜᴇʟᴅᴇɴ] Feuerwerk ist deaktiviert!"));
        assertTrue(e.isCancelled());
        // A left click with a rocket is left alone; after the switch, RIGHT_CLICK_BLOCK is used,
        // so both right-click actions are exercised.
        e = new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, item(Material.FIREWORK_ROCKET, null), EquipmentSlot.HAND);
        fire(e);
        assertFalse(e.isCancelled());
        plugin.getConfig().set("nofireworks", false);
        e = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, item(Material.FIREWORK_ROCKET, null), EquipmentSlot.HAND);
        fire(e);
        assertFalse(e.isCancelled());
    }

    @Test
    void villagerDoesNotTrade() {
        Villager v = new Villager(alice.getLocation());
        PlayerInteractEntityEvent e = new PlayerInteractEntityEvent(alice, v, EquipmentSlot.HAND);
        assertTrue(fire(e).contains("[Alice] [ʜᴇʟᴅᴇɴ] Handeln mit Dorfbewohnern ist deaktiviert!"));
        assertTrue(e.isCancelled());
        // The off-hand interaction is cancelled without a message; Bukkit fires this event once
        // per hand, so one right-click produces a single message.
        e = new PlayerInteractEntityEvent(alice, v, EquipmentSlot.OFF_HAND);
        assertEquals("", fire(e));
        assertTrue(e.isCancelled());
        // Interacting with a zombie stays allowed, since the trade block applies only to
        // villagers.
        e = new PlayerInteractEntityEvent(alice, new Zombie(alice.getLocation()), EquipmentSlot.HAND);
        fire(e);
        assertFalse(e.isCancelled());
        plugin.getConfig().set("novillagertrade", false);
        e = new PlayerInteractEntityEvent(alice, v, EquipmentSlot.HAND);
        fire(e);
        assertFalse(e.isCancelled());
    }
}
