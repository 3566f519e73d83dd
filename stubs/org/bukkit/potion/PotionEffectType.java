// Stand-in for the Paper API.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new PotionEffectType();
    public static final PotionEffectType GLOWING = new PotionEffectType();
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType();

    private PotionEffectType() {}
}
