// Stand-in for the Paper API: the flat world (bedrock at -64, stone, dirt, grass at 64) with its changed blocks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<Long, BlockData> changed = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public int getMinHeight() { return -64; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, changed, x, y, z); }
    public Chunk getChunkAt(int x, int z) { return new Chunk(); }
    /**
     * Every chunk counts as loaded here; Paper answers true only for chunks held in memory.
     */
    public boolean isChunkLoaded(int x, int z) { return true; }
    /**
     * A fixed point here; Paper returns the world's own spawn.
     */
    public Location getSpawnLocation() { return new Location(this, 0, 65, 0); }

    public int getHighestBlockYAt(int x, int z) {
        int y = 319;
        while (y > getMinHeight() && getBlockAt(x, y, z).getType().isAir()) y--;
        return y;
    }

    public Item dropItemNaturally(Location loc, ItemStack stack) {
        // The item appears exactly at loc here; Paper adds a small random offset to the drop.
        Item item = spawn(loc, Item.class);
        item.setItemStack(stack);
        return item;
    }

    public <T extends Entity> T spawn(Location loc, Class<T> clazz) {
        try {
            T e = clazz.getConstructor(Location.class).newInstance(loc.clone());
            entities.add(e);
            return e;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName(), e);
        }
    }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(Bukkit.getOnlinePlayers());
        return all;
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) if (cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }
}
