// Stand-in for the Paper API.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");

    private final String key;

    private PotionEffectType(String key) { this.key = key; }

    @Override public String toString() { return "minecraft:" + key; }
}
