package t3.utils.bson.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.ExportTabController;

/**
 * Runs an ActionTask on a background thread, then its CallbackTask on the UI thread of the caller
 * (or right away on the background thread when the caller had no UI thread).
 */
public final class TaskRunner {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(NamedThread.factory("task-runner"));

	private TaskRunner() {
	}

	public static void run(ActionTask task, ExportTabController progressHost, CallbackTask callback) {
		Display display = Display.getCurrent();
		POOL.execute(() -> {
			try {
				task.run();
			} catch (Exception e) {
				Logger.debug(e, "Task {} failed", task);
				if (callback != null) {
					callback.setException(e);
				}
			}
			if (callback == null) {
				return;
			}
			if (display == null) {
				callback.run();
			} else if (!display.isDisposed()) {
				display.asyncExec(callback);
			}
		});
	}
}
