// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20;
    private Player killer;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();

    public LivingEntity(Location location) { super(location); }
    protected LivingEntity(Location location, UUID uuid) { super(location, uuid); }

    public double getHealth() { return health; }
    /**
     * Any value is stored here, while Bukkit throws IllegalArgumentException for health below zero
     * or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }
    @Override public boolean isDead() { return health <= 0; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public void setAI(boolean ai) {}

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
}
