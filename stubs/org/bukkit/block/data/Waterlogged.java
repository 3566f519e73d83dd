// Stand-in for the Paper API.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Waterlogged extends BlockData {
    private boolean waterlogged;

    public Waterlogged(Material material) { super(material); }

    /**
     * Always false here; Paper also offers a setter.
     */
    public boolean isWaterlogged() { return waterlogged; }
}
