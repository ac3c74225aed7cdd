// Stand-in for Paper's scheduler (CraftScheduler, Paper 1.21): main-thread tasks run by tick(), asynchronous ones on a pool that each tick waits for.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private static final long ASYNC_WAIT_MS = 60_000;
    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async worker");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId;
    private int running;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, boolean sync, long next, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.next = next;
            this.period = period;
        }

        void run() {
            try {
                body.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", e);
            }
        }
    }

    private synchronized BukkitTask add(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(++nextId, plugin, body, sync, currentTick + Math.max(1, delay), period > 0 ? period : 0);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, period);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.owner == plugin && (t.cancelled = true));
    }

    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(t -> t.next <= currentTick).sorted(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id)).toList();
            for (Task t : due) {
                if (t.period > 0) t.next = currentTick + t.period;
                else tasks.remove(t);
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.sync) {
                t.run();
                continue;
            }
            synchronized (this) {
                running++;
            }
            // Asynchronous repeating tasks are started once per due tick from here, so a run still
            // going when its next period falls due can overlap with the next run.
            pool.execute(() -> {
                try {
                    t.run();
                } finally {
                    synchronized (this) {
                        running--;
                        notifyAll();
                    }
                }
            });
        }
        // Each tick blocks until every asynchronous task started so far finishes, or up to sixty
        // seconds, unlike Paper, whose main thread never waits for asynchronous tasks.
        awaitAsync();
    }

    synchronized void awaitAsync() {
        long end = System.currentTimeMillis() + ASYNC_WAIT_MS;
        try {
            while (running > 0 && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void shutdown() {
        awaitAsync();
        pool.shutdownNow();
    }
}
