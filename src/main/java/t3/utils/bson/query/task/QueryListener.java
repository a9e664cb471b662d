package t3.utils.bson.query.task;

/**
 * Told how a QueryTask ended: with documents, with none, or with an error.
 */
public interface QueryListener {
	void onSuccess(QueryTask task);

	void onEmpty(QueryTask task);

	void onError(QueryTask task, Throwable error);
}
