// Stand-in for the Paper API: leaves that may be persistent (placed by a player).
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Waterlogged;

public class Leaves extends Waterlogged {
    private boolean persistent;

    public Leaves(Material material) { super(material); }

    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
}
