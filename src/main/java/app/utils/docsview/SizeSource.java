package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.bson.tasks.ActionTask;

/**
 * Counts the documents of a view whose query the view cannot count itself (e.g. an aggregation).
 * The callback receives the count or the error.
 */
public interface SizeSource {
	ActionTask createTask(BiConsumer<Long, Throwable> callback);
}
