// Stand-in for the Paper API.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;

    /**
     * Drops every argument except type.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
    }

    public PotionEffectType getType() { return type; }
}
