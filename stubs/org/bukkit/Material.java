// Stand-in for the Paper API: the materials the plugin, its host and its tests use.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, BEDROCK(true), STONE(true), DIRT(true), GRASS_BLOCK(true), BARRIER(true),
    OAK_LOG(true), OAK_LEAVES(true), MAGMA_BLOCK(true), CACTUS(true), COBWEB,
    WATER, LAVA, KELP, KELP_PLANT, SEAGRASS, TALL_SEAGRASS, SWEET_BERRY_BUSH, POWDER_SNOW, FIRE, SOUL_FIRE,
    END_PORTAL, NETHER_PORTAL,
    COMPASS, PLAYER_HEAD, BOW, CROSSBOW, ARROW, FIREWORK_ROCKET,
    GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, ENCHANTED_BOOK, DIAMOND_SWORD, NETHERITE_SWORD,
    IRON_HELMET,
    DIAMOND_HELMET, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    private final boolean solid;

    Material() { this(false); }
    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    /**
     * Only the *_LEAVES materials get a subtype here; Paper gives each material its own data kind,
     * such as Levelled for WATER.
     */
    public BlockData createBlockData() { return name().endsWith("_LEAVES") ? new Leaves(this) : new BlockData(this); }
}
