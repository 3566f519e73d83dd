// Stand-in for the Paper API.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment MENDING = new Enchantment("mending");
    public static final Enchantment PUNCH = new Enchantment("punch");

    private final String key;

    private Enchantment(String key) { this.key = key; }

    @Override public String toString() { return "minecraft:" + key; }
}
