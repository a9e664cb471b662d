package t3.utils.bson.listeners;

import app.utils.QueryResultModel;

/**
 * Told how a query ended. The calls come from the worker thread that ran the query.
 */
public interface ResultListener {
	void onSuccess(QueryResultModel results);

	void onAborted(QueryResultModel results);

	void onFailure(QueryResultModel results, Throwable error);
}
