/* Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask: only what the plug-in calls. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task. */
public final class BukkitTask {

    final Plugin plugin;
    final Runnable task;
    final long period;
    long due;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable task, long due, long period) {
        this.plugin = plugin;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
