package app.task;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.dataman.ui.AppContext;
import t3.utils.usage.UsageTracker;

/**
 * Runs saved tasks when their schedule is due. Every few seconds it looks whether a new minute has
 * begun; for each new minute it runs, in the main window, the tasks whose schedule is due in it.
 * Scheduled runs need the task scheduling feature of the licence, and each task the licence and
 * the connections it needs; nothing is asked of the user. The launcher starts it after the tasks
 * are loaded and stops it on exit.
 */
public class TaskScheduler {

    private static final long CHECK_SECONDS = 5;

    public static TaskScheduler instance = new TaskScheduler();

    private ScheduledExecutorService executor;

    private LocalDateTime lastMinute;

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
        executor.scheduleWithFixedDelay(this::check, 0, CHECK_SECONDS, TimeUnit.SECONDS);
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

    private void check() {
        try {
            LocalDateTime minute = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            if (minute.equals(lastMinute)) {
                return;
            }
            lastMinute = minute;
            if (!AppInfo.hasFeature(Feature.TASK_SCHEDULING)) {
                return;
            }
            for (Task task : TaskManager.getInstance().getTasks()) {
                Schedule schedule = task.getSchedule();
                if (schedule != null && schedule.isDueAt(minute)) {
                    runLater(task, minute);
                }
            }
        } catch (RuntimeException e) {
            Logger.error(e, "Checking the scheduled tasks failed");
        }
    }

    private static void runLater(Task task, LocalDateTime scheduledTime) {
        AppContext window = AppContext.getInstance();
        if (window == null || window.isDisposed()) {
            return;
        }
        Display display = window.getShell().getDisplay();
        display.asyncExec(() -> {
            if (!task.canRunNowForTrial()) {
                Logger.warn("Scheduled task {0} was not run: its licence or connections are missing", task.getName());
                return;
            }
            Logger.info("Running scheduled task {0}", task.getName());
            try {
                task.run(scheduledTime);
                UsageTracker.INSTANCE.logTaskExecuted(task.getType2(), true);
            } catch (RuntimeException e) {
                Logger.error(e, "Scheduled task {0} failed", task.getName());
            }
        });
    }
}
