package net.beltaza.voucher.lib.platform;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Runs work on the server's main thread. */
public final class Scheduler {

    private Scheduler() { }

    /** A scheduled task that can be stopped. */
    public interface Task {

        void cancel();
    }

    /** Runs the task after {@code delayTicks}, then every {@code periodTicks}. */
    public static Task timer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks)::cancel;
    }

    /** Runs the task for this player on the main thread, on the next tick. */
    public static void atEntity(Plugin plugin, Player player, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    /** Runs the task on the main thread, on the next tick. */
    public static void global(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
