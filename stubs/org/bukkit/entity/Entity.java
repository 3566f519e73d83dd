// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid;
    private Location location;
    private final Set<String> tags = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component customName;
    private boolean removed;

    public Entity(Location location) { this(location, UUID.randomUUID()); }

    protected Entity(Location location, UUID uuid) {
        this.location = location.clone();
        this.uuid = uuid;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return customName != null ? Server.plain(customName) : getClass().getSimpleName(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isDead() { return false; }
    public boolean isValid() { return !removed && !isDead(); }
    public void remove() { removed = true; }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    /**
     * This setter and the five below it ignore their argument here, while Paper stores each value
     * on the entity.
     */
    public void setFallDistance(float distance) {}
    public void setVelocity(Vector v) {}
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) {}
    public void setPersistent(boolean value) {}
    public void setInvisible(boolean value) {}
    public void setGlowing(boolean value) {}

    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
