// Stand-in for the Paper API: tasks by server tick; tick() runs one tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }
    /**
     * A negative period repeats every tick here; Paper treats it as run once.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(0, delay), period);
        tasks.add(t);
        return t;
    }

    public List<BukkitTask> getPendingTasks() { return tasks.stream().filter(t -> !t.isCancelled()).toList(); }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.getOwner() == plugin) t.cancel();
    }

    // stand-in only: runs one server tick
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.nextRun > currentTick) continue;
            try {
                t.task.run();
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + t.getTaskId() + " for "
                        + t.getOwner().getDescription().getFullName() + " generated an exception", e);
            }
            if (t.period > 0) t.nextRun = currentTick + t.period; else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
