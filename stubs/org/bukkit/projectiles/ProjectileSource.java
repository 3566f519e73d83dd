// Stand-in for the Paper API.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
