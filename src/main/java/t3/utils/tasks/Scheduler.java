package t3.utils.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.bson.export.task.SqlExporter;

/**
 * Runs submitted jobs one after the other on a background thread.
 */
public class Scheduler {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThread.factory("Task scheduler"));

    /**
     * Runs the job as the given task, telling the task of its progress and end.
     */
    public void submit(SqlExporter job, Task task) {
        executor.submit(() -> {
            task.output(task.getDescription() + ": started");
            try {
                long count = job.run(s -> task.status(task.getDescription() + ": " + s));
                task.succeeded(task.getDescription() + ": " + count + (count == 1 ? " document" : " documents")
                        + (job.getSkipped() > 0 ? " (" + job.getSkipped() + " skipped)" : ""));
            } catch (Throwable e) {
                Logger.error(e, "Task failed: {0}", task.getDescription());
                task.failed(e);
            }
        });
    }

    /**
     * Ends the task after every job submitted before.
     */
    void complete(Task task) {
        executor.submit(task::complete);
    }
}
