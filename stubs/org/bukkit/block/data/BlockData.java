// Stand-in for the Paper API.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * An interface in Paper.
 */
public class BlockData {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
}
