package t3.utils.bson.tasks;

import app.utils.docsview.ReadOnlyViewException;

/**
 * Work that runs off the UI thread, such as a database call. TaskRunner runs it and then hands
 * its outcome (and any exception it threw) to a CallbackTask on the UI thread.
 */
public abstract class ActionTask {

	/** Does the work; an exception it throws is passed on to the callback. */
	public abstract void execute();

	/** Refuses a write while the view that started it is read-only; nothing is checked here. */
	protected void checkWritable() throws ReadOnlyViewException {
	}

	/** Checks that the task may run, then runs it. */
	public void run() {
		checkWritable();
		execute();
	}

	/** Tasks of higher priority are started first; all tasks have 0 unless they say otherwise. */
	public int getPriority() {
		return 0;
	}
}
