package de.jalratia.ultimatepvp.external.InstaLeafDecay;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Registered only with "InstaLeafDecay.enabled": breaking a log makes the leaves it alone held
 * decay at once. The log is still in place while the event runs, so the service skips it.
 */
public class BlockBreakEventListener implements Listener {

    private final TaxicabDistanceService distance = new TaxicabDistanceService();

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!block.getType().name().endsWith("_LOG")) return;
        for (Block leaf : distance.unsupportedLeaves(block)) {
            leaf.breakNaturally();
        }
    }
}
