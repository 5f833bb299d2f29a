// Stand-in of the Bukkit API: runs tasks after a delay in ticks.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler extends ScheduledThreadPoolExecutor {
    public BukkitScheduler() {
        super(1);
    }

    /** One tick is 50 ms. */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
        schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
    }
}
