package app.utils.docsview;

import java.util.function.Function;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.bson.tasks.TaskRunner;

/**
 * One fetch of a documents view: a task that reads documents in the background and the callback
 * that shows them. A view keeps its current job and drops results of jobs it has replaced or
 * cancelled.
 */
public class FetchJob {
	private final ActionTask task;
	private final Function<FetchJob, CallbackTask> callback;
	private volatile boolean cancelled;

	/** A job that stands for results given to a view directly, without a task. */
	public FetchJob() {
		this(null, null);
	}

	public FetchJob(ActionTask task, Function<FetchJob, CallbackTask> callback) {
		this.task = task;
		this.callback = callback;
	}

	/** Runs the task in the background, then its callback on the UI thread. */
	public void start() {
		if (task != null) {
			TaskRunner.run(task, null, callback == null ? null : callback.apply(this));
		}
	}

	/** Asks the task to stop reading; the view then ignores what it delivers. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
