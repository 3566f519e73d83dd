// Stand-in for the Paper API.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), VILLAGER(Villager.class), ZOMBIE(Zombie.class),
    ENDER_PEARL(EnderPearl.class), FIREWORK_ROCKET(Firework.class);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) { this.clazz = clazz; }

    public Class<? extends Entity> getEntityClass() { return clazz; }
}
