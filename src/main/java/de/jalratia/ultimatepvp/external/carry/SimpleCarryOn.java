package de.jalratia.ultimatepvp.external.carry;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Who carries whom, keyed by the carrier's UUID. CarryListener changes it, CarryTask moves the
 * carried entities.
 */
public class SimpleCarryOn {

    /** How far above the carrier's feet the carried entity is held. */
    public static final double HEIGHT = 1.2;

    private final Map<UUID, Entity> carried = new HashMap<>();

    public SimpleCarryOn(UltimatePVP plugin) {
    }

    public boolean isCarrying(Player carrier) {
        return carried.containsKey(carrier.getUniqueId());
    }

    public boolean isCarried(Entity entity) {
        return carried.containsValue(entity);
    }

    /** Carrier UUID -> carried entity; CarryTask removes stale entries through its iterator. */
    public Map<UUID, Entity> carried() {
        return carried;
    }

    public void pickUp(Player carrier, Entity target) {
        carried.put(carrier.getUniqueId(), target);
        Msg.send(carrier, "&aDu trägst jetzt &e" + target.getName() + "&a.");
    }

    /** The carried entity is set down at the carrier's feet. */
    public void putDown(Player carrier) {
        Entity target = carried.remove(carrier.getUniqueId());
        if (target == null) return;
        target.teleport(carrier.getLocation());
        target.setFallDistance(0f);
        Msg.send(carrier, "&aDu hast &e" + target.getName() + " &aabgesetzt.");
    }
}
