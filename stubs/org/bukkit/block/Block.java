// Stand-in for the Paper API: one block of the flat world; changes are kept in the world's map.
package org.bukkit.block;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final Map<Long, BlockData> changed;
    private final int x, y, z;

    public Block(World world, Map<Long, BlockData> changed, int x, int y, int z) {
        this.world = world;
        this.changed = changed;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private long key() { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    private static Material ground(int y) {
        return y == -64 ? Material.BEDROCK : y < 60 ? Material.STONE : y < 64 ? Material.DIRT : y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public BlockData getBlockData() {
        BlockData d = changed.get(key());
        return d != null ? d : ground(y).createBlockData();
    }

    public Material getType() { return getBlockData().getMaterial(); }
    public void setBlockData(BlockData data) { changed.put(key(), data); }
    public void setType(Material type) { setBlockData(type.createBlockData()); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }

    public boolean breakNaturally() {
        if (getType().isAir()) return false;
        // No items drop here, unlike Paper, which drops the block's loot.
        setType(Material.AIR);
        return true;
    }
}
