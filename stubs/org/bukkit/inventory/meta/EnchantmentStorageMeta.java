// Stand-in for the Paper API: an enchanted book's meta, whose enchantments are stored, not applied.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {
    private final Map<Enchantment, Integer> stored = new HashMap<>();

    public boolean hasStoredEnchant(Enchantment e) { return stored.containsKey(e); }
    public boolean addStoredEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) { return stored.put(e, level) == null; }
}
