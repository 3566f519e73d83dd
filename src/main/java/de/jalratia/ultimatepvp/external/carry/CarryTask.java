package de.jalratia.ultimatepvp.external.carry;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every tick: keeps each carried entity just above its carrier. A carrier who left or died,
 * or a carried entity that is gone, ends the carry.
 */
public class CarryTask extends BukkitRunnable {

    private final SimpleCarryOn carryOn;

    public CarryTask(SimpleCarryOn carryOn) {
        this.carryOn = carryOn;
    }

    @Override
    public void run() {
        Iterator<Map.Entry<UUID, Entity>> it = carryOn.carried().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Entity> e = it.next();
            Player carrier = Bukkit.getPlayer(e.getKey());
            Entity target = e.getValue();
            if (carrier == null || carrier.isDead() || !target.isValid()) {
                it.remove();
                continue;
            }
            target.teleport(carrier.getLocation().add(0, SimpleCarryOn.HEIGHT, 0));
            target.setFallDistance(0f);
        }
    }
}
