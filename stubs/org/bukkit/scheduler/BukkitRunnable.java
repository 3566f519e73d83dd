// Stand-in for the Paper API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimer(check(plugin), this, delay, period)); }

    private Plugin check(Plugin plugin) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        return plugin;
    }

    private BukkitTask set(BukkitTask t) { return task = t; }
}
