/* Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitScheduler: ticks are driven by the host, no tick thread. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/** Runs tasks on later ticks; safe to call from any thread. */
public final class BukkitScheduler {

    private final Logger logger;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    /** Runs the task on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, -1);
    }

    /** Runs the task after delay ticks (at least one), then every period ticks (0 counts as 1, below 0: once). */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, tick + Math.max(1, delay), period == 0 ? 1 : period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Advances one tick and runs the tasks due, in the order they were scheduled; tasks of disabled
     * plug-ins are dropped. A task's exception is logged.
     */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            tick++;
            due = tasks.stream().filter(t -> t.due <= tick).toList();
        }
        for (BukkitTask t : due) {
            if (t.isCancelled() || !t.plugin.isEnabled()) {
                t.cancel();
                continue;
            }
            if (t.period > 0) t.due += t.period; else t.cancel();
            try {
                t.task.run();
            } catch (RuntimeException | LinkageError e) {
                logger.log(Level.WARNING, "Task for " + t.plugin.getName() + " generated an exception", e);
            }
        }
        synchronized (this) {
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
