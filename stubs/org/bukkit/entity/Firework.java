// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Firework extends Projectile {
    public Firework(Location location) { super(location); }
}
