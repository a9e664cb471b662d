/*
 * Holds a start time and a list of names that a task sets, then run passes both to the success
 * consumer, or the exception to the failure consumer.
 */
package t3.utils.bson.action;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;

/**
 * Hands the names a task listed, with the time the listing started, to the given consumer.
 */
public class TimedResultCallback extends CallbackTask {
	private final BiConsumer<Date, List<String>> onSuccess;
	private final Consumer<Exception> onFailure;
	private Date startTime;
	/**
	 * Starts as an empty list, so a task that never calls setNames still reports an empty list;
	 * startTime stays null until set.
	 */
	private List<String> names = new ArrayList<>();

	public TimedResultCallback(BiConsumer<Date, List<String>> onSuccess, Consumer<Exception> onFailure) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	@Override
	public void run() {
		if (hasError()) {
			onFailure.accept(getException());
		} else {
			onSuccess.accept(startTime, names);
		}
	}
}
