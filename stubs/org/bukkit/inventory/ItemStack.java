// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /**
     * Each call returns the same stored meta here, so edits apply without setItemMeta, while
     * Bukkit returns a copy.
     */
    public ItemMeta getItemMeta() {
        if (meta == null && !type.isAir()) meta = type == Material.PLAYER_HEAD ? new SkullMeta() : type == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new ItemMeta();
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public boolean containsEnchantment(Enchantment e) { return enchantments.containsKey(e); }
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }
}
