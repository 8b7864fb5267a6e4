// Stand-in for Paper's scheduler: sync tasks, delays and timers run on the server tick, which advances only with
// the console line `tick N`; one-shot async tasks run at once on the calling thread.
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

final class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();
    private int nextId = 1;
    private long currentTick;

    StandinScheduler(StandinServer server) {
        this.server = server;
    }

    final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final Consumer<? super BukkitTask> consumer;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Plugin owner, Runnable runnable, Consumer<? super BukkitTask> consumer, boolean sync, long delay,
                long period) {
            this.id = nextId++;
            this.owner = owner;
            this.runnable = runnable;
            this.consumer = consumer;
            this.sync = sync;
            this.period = period == 0 ? 1 : period < -1 ? -1 : period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        void execute() {
            try {
                if (consumer != null) {
                    consumer.accept(this);
                } else {
                    runnable.run();
                }
            } catch (Throwable t) {
                server.logError("Task #" + id + " for " + owner.getName() + " generated an exception", t);
            }
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, Consumer<? super BukkitTask> consumer, boolean sync,
            long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, consumer, sync, delay, period);
        tasks.add(task);
        return task;
    }

    /** Advances the clock tick by tick, running every task that falls due. */
    void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due = new ArrayList<>();
            for (Task task : tasks) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
            for (Task task : due) {
                if (task.cancelled) {
                    continue;
                }
                task.execute();
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = currentTick + task.period;
                } else {
                    task.cancelled = true;
                }
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    long getCurrentTick() {
        return currentTick;
    }

    private Task runNow(Plugin plugin, Runnable runnable) {
        Task task = schedule(plugin, runnable, null, false, 0, -1);
        tasks.remove(task);
        task.execute();
        task.cancelled = true;
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, null, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runNow(plugin, task);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, null, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, null, true, delay, period);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, null, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, null, false, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        for (Task task : tasks) {
            if (task.id == taskId) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.owner == plugin) {
                task.cancelled = true;
            }
        }
    }
}
