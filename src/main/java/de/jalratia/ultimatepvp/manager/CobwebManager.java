package de.jalratia.ultimatepvp.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Counts cobwebs placed per player during combat. Counts of players no longer in combat are
 * dropped by resetOutOfCombat, which CobwebListener runs every second.
 */
public class CobwebManager {

    private final CombatManager combat;
    private final int maxPerCombat;
    private final Map<UUID, Integer> placed = new HashMap<>();

    public CobwebManager(CombatManager combat, int maxPerCombat) {
        this.combat = combat;
        this.maxPerCombat = maxPerCombat;
    }

    /** true if the cobweb may be placed; counts it when in combat */
    public boolean tryPlace(UUID id) {
        if (!combat.isInCombat(id)) {
            placed.remove(id);
            return true;
        }
        int used = placed.getOrDefault(id, 0);
        if (used >= maxPerCombat) return false;
        placed.put(id, used + 1);
        return true;
    }

    public void resetOutOfCombat() {
        placed.keySet().removeIf(id -> !combat.isInCombat(id));
    }

    public int getMaxPerCombat() {
        return maxPerCombat;
    }
}
