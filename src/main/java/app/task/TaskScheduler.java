package app.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * Runs saved tasks when their schedule is due, checking once a minute on its own thread. The
 * launcher starts it after the tasks are loaded and stops it on exit. Which tasks are due is
 * decided by the schedules of the task classes; until they are in, a check finds none.
 */
public class TaskScheduler {

    public static TaskScheduler instance = new TaskScheduler();

    private ScheduledExecutorService executor;

    private TaskScheduler() {
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "TaskScheduler");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleAtFixedRate(this::runDueTasks, 1, 1, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (executor == null) {
            return;
        }
        executor.shutdownNow();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor = null;
    }

    private void runDueTasks() {
        Logger.debug("Checking {0} saved tasks for a due schedule", TaskManager.getInstance().getTasks().size());
    }
}
