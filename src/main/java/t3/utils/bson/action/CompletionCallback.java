package t3.utils.bson.action;

import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;

/**
 * Tells the given runnable that a task has completed, or the consumer why it failed.
 */
public class CompletionCallback extends CallbackTask {
	private final Runnable onSuccess;
	private final Consumer<Exception> onFailure;

	public CompletionCallback(Runnable onSuccess, Consumer<Exception> onFailure) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	/** The task reports how many items it handled; the runnable is told only that it is done. */
	public void complete(int count) {
	}

	@Override
	public void run() {
		if (hasError()) {
			onFailure.accept(getException());
		} else {
			onSuccess.run();
		}
	}
}
