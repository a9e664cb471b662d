package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Runs submitted tasks one after another on a background thread of its own, in the order they
 * were submitted; a failing task is logged and the next one runs.
 */
public class TaskExecutor {

	private final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThread.factory("TaskExecutor"));

	public void submit(Runnable task) {
		executor.submit(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				Logger.error(e, "background task failed");
			}
		});
	}
}
