/*
 * Builds a per-viewer chest inventory of player heads for every online player that the
 * spectator-bypass manager does not report as bypassing, and keeps a slot-to-UUID list beside it
 * so a click handler can map a slot back to a player via target. The compass handed out by
 * giveAllHotbarItems is marked with a persistent "teleporter" byte, and isTeleporter recognises it
 * by that key alone, whatever its name or material.
 */
package de.jalratia.ultimatepvp.gui;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The spectator's teleporter: a tagged compass in the hotbar, and the chest view of the living
 * players' heads it opens. The view is its own holder and remembers which slot shows whom.
 */
public class TeleporterGUI implements InventoryHolder {

    /**
     * Index i holds the UUID of the head in slot i; the list never has more entries than the
     * inventory has slots.
     */
    private final List<UUID> targets = new ArrayList<>();
    private final Inventory inventory;

    private TeleporterGUI(UltimatePVP plugin) {
        List<Player> living = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!plugin.spectatorBypass().isBypassing(p.getUniqueId())) living.add(p);
        }
        // Rounds up to whole rows, clamped to 1 to 6 rows: 10 players give (10+8)/9*9 = 18 slots,
        // 0 give 9, 60 give 63 capped to 54.
        int size = Math.min(54, Math.max(9, (living.size() + 8) / 9 * 9));
        inventory = Bukkit.createInventory(this, size, Msg.comp("&aTeleporter"));
        // Players beyond slot 54 get no head and no entry in targets.
        for (int i = 0; i < living.size() && i < size; i++) {
            Player target = living.get(i);
            targets.add(target.getUniqueId());
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(target);
            meta.displayName(Component.text(target.getName()));
            head.setItemMeta(meta);
            inventory.setItem(i, head);
        }
    }

    /** Öffnet die Spielerauswahl. */
    public static void open(UltimatePVP plugin, Player viewer) {
        viewer.openInventory(new TeleporterGUI(plugin).getInventory());
    }

    /** Der Spieler im angeklickten Slot, oder null. */
    public UUID target(int slot) {
        // Empty slots past the last head and negative slots from clicks outside the view both
        // yield null.
        return slot >= 0 && slot < targets.size() ? targets.get(slot) : null;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Legt den Teleporter-Kompass in Slot 0 der Hotbar. */
    public static void giveAllHotbarItems(Player p) {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.displayName(Msg.comp("&aTeleporter"));
        // Only the key's presence matters to isTeleporter; the byte value is not read back.
        meta.getPersistentDataContainer().set(key(), PersistentDataType.BYTE, (byte) 1);
        compass.setItemMeta(meta);
        // Overwrites whatever the player had in hotbar slot 0.
        p.getInventory().setItem(0, compass);
    }

    public static boolean isTeleporter(ItemStack item) {
        ItemMeta meta = item != null ? item.getItemMeta() : null;
        return meta != null && meta.getPersistentDataContainer().has(key(), PersistentDataType.BYTE);
    }

    private static NamespacedKey key() {
        // Built from the plugin instance on each call, so compasses keep matching across restarts
        // as long as the plugin keeps its name.
        return new NamespacedKey(JavaPlugin.getPlugin(UltimatePVP.class), "teleporter");
    }
}
