package t3.utils.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.NamedThread;

/**
 * Runs submitted work one piece after the other on its own background thread, for searches that
 * must not hold up the UI.
 */
public class BackgroundWorker {
	private final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThread.factory("background-worker"));

	public void submit(Runnable work) {
		executor.execute(work);
	}
}
