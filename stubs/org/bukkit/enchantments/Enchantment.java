// Stand-in for the Paper API.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment MENDING = new Enchantment();
    public static final Enchantment PUNCH = new Enchantment();

    private Enchantment() {}
}
