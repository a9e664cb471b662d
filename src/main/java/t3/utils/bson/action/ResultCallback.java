package t3.utils.bson.action;

import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;

/**
 * Hands the result that a task set, or its exception, to the given consumers on the UI thread.
 */
public class ResultCallback<T> extends CallbackTask {
	private final Consumer<T> onSuccess;
	private final Consumer<Exception> onFailure;
	private T result;

	public ResultCallback(Consumer<T> onSuccess, Consumer<Exception> onFailure) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	public void setResult(T result) {
		this.result = result;
	}

	@Override
	public void run() {
		if (hasError()) {
			onFailure.accept(getException());
		} else {
			onSuccess.accept(result);
		}
	}
}
