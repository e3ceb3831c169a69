// Stand-in for the Paper API (stubs/): not the real Bukkit. Sync tasks run on the main thread
// at the tick they are due, in the order they were scheduled; async tasks on a thread pool.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static final class Task {
        final Runnable body;
        final long period;
        long due;

        Task(Runnable body, long due, long period) {
            this.body = body;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private long tick;

    public void runTask(Plugin plugin, Runnable task) {
        add(new Task(task, 1, 0));
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        add(new Task(task, Math.max(1, delay), Math.max(1, period)));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(task);
    }

    private synchronized void add(Task t) {
        t.due += tick;
        tasks.add(t);
    }

    /** One server tick: runs every sync task due now. Called on the main thread. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task t : tasks) {
                if (t.due <= tick) due.add(t);
            }
            tasks.removeIf(t -> t.due <= tick && t.period == 0);
        }
        for (Task t : due) {
            t.due = tick + t.period;
            try {
                t.body.run();
            } catch (RuntimeException e) {
                Server.LOG.error("Task threw an exception", e);
            }
        }
    }

    /** At shutdown: drops sync tasks and waits for async ones (file writes) to finish. */
    public void shutdown() throws InterruptedException {
        synchronized (this) {
            tasks.clear();
        }
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
    }
}
