package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.scheduler.BukkitTask;

/**
 * Dummy bodies for "combat-log: dummy": a named villager without AI stands where the player quit
 * in combat. Dummies are not saved with the chunk, so an unloaded one is gone and its owner safe.
 */
public class DummyManager {

    private static final String TAG = "helden_dummy";

    private final UltimatePVP plugin;
    private final Map<UUID, Villager> dummies = new HashMap<>();  // owner -> dummy
    private final Map<UUID, String> killedBy = new HashMap<>();   // owner -> killer name, "" if none
    private BukkitTask task;

    public DummyManager(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    /** removes leftovers and starts dropping dummies that are no longer in the world */
    public void start() {
        stop();
        for (World w : Bukkit.getWorlds()) {
            for (Entity en : w.getEntities()) {
                if (en.getScoreboardTags().contains(TAG)) en.remove();
            }
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin,
                () -> dummies.values().removeIf(v -> !v.isValid()), 20L, 20L);
    }

    /** stops the bookkeeping and removes all dummies */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        dummies.values().forEach(Entity::remove);
        dummies.clear();
    }

    public void spawnDummy(Player p) {
        Villager v = p.getWorld().spawn(p.getLocation(), Villager.class);
        v.setAI(false);
        v.customName(Msg.comp("&c" + p.getName()));
        v.setCustomNameVisible(true);
        v.addScoreboardTag(TAG);
        v.setPersistent(false);
        dummies.put(p.getUniqueId(), v);
    }

    /** owner of a tracked dummy, or null */
    public UUID ownerOf(Entity entity) {
        for (Map.Entry<UUID, Villager> en : dummies.entrySet()) {
            if (en.getValue().getUniqueId().equals(entity.getUniqueId())) return en.getKey();
        }
        return null;
    }

    public void markKilled(UUID owner, String killerName) {
        dummies.remove(owner);
        killedBy.put(owner, killerName == null ? "" : killerName);
    }

    public void removeDummy(UUID owner) {
        Villager v = dummies.remove(owner);
        if (v != null) v.remove();
    }

    /** killer name once ("" if unknown) if the owner's dummy was killed, else null */
    public String consumeKill(UUID owner) {
        return killedBy.remove(owner);
    }
}
