package de.jalratia.ultimatepvp.external.InstaLeafDecay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;

/**
 * Leaf distance the way Minecraft reckons it: the number of face-to-face steps through leaves to
 * the nearest log. Leaves more than MAX_DISTANCE steps from every log decay.
 */
public class TaxicabDistanceService {

    public static final int MAX_DISTANCE = 6;

    private static final int[][] FACES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    public static boolean isLog(Material m) {
        String n = m.name();
        return n.endsWith("_LOG") || n.endsWith("_WOOD");
    }

    public static boolean isLeaves(Material m) {
        return m.name().endsWith("_LEAVES");
    }

    /** Leaves within MAX_DISTANCE steps of the broken log that no other log holds any more. */
    public List<Block> unsupportedLeaves(Block brokenLog) {
        List<Block> result = new ArrayList<>();
        for (Block leaf : leavesAround(brokenLog)) {
            if (isPersistent(leaf)) continue;
            if (!isHeld(leaf, brokenLog)) result.add(leaf);
        }
        return result;
    }

    /** Leaves reachable from the start block through leaves in at most MAX_DISTANCE steps. */
    private List<Block> leavesAround(Block start) {
        List<Block> found = new ArrayList<>();
        walk(start, start, n -> {
            if (isLeaves(n.getType())) found.add(n);
            return false;
        });
        return found;
    }

    /** True when a log other than ignored lies within MAX_DISTANCE steps through leaves. */
    private boolean isHeld(Block leaf, Block ignored) {
        return walk(leaf, ignored, n -> isLog(n.getType()));
    }

    /**
     * Visits each block within MAX_DISTANCE face steps of start through leaves, skipping skip,
     * until visit answers true.
     */
    private boolean walk(Block start, Block skip, Predicate<Block> visit) {
        Set<Long> seen = new HashSet<>();
        seen.add(key(start));
        seen.add(key(skip));
        Queue<Block> queue = new ArrayDeque<>();
        Queue<Integer> depth = new ArrayDeque<>();
        queue.add(start);
        depth.add(0);
        while (!queue.isEmpty()) {
            Block b = queue.poll();
            int d = depth.poll();
            if (d == MAX_DISTANCE) continue;
            for (int[] f : FACES) {
                Block n = b.getRelative(f[0], f[1], f[2]);
                if (!seen.add(key(n))) continue;
                if (visit.test(n)) return true;
                if (isLeaves(n.getType())) {
                    queue.add(n);
                    depth.add(d + 1);
                }
            }
        }
        return false;
    }

    /** Player-placed leaves are persistent and never decay. */
    private static boolean isPersistent(Block leaf) {
        return leaf.getBlockData() instanceof Leaves leaves && leaves.isPersistent();
    }

    private static long key(Block b) {
        return ((long) (b.getX() & 0x3FFFFFF) << 38) | ((long) (b.getZ() & 0x3FFFFFF) << 12) | (b.getY() & 0xFFF);
    }
}
