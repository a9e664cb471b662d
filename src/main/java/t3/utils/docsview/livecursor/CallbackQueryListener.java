/*
 * Turns the outcome of a single-document query into one call of a two-argument callback, always
 * run on the panel's UI thread through asyncExecOnUiThread. Each of the three outcomes first
 * finishes the job on the view, then drops the result if the panel has since moved on to another
 * job. The callback receives either the first document with a null error, or null with an
 * exception.
 */
package t3.utils.docsview.livecursor;

import java.util.function.BiConsumer;

import app.utils.QueryResultModel;
import t3.utils.bson.listeners.ResultListener;
import app.utils.docsview.DocumentPanel;
import app.utils.docsview.FetchJob;

/**
 * This class is used to execute calls on the UI thread where results are passed to a callback.
 * This will make sure callbacks are executed on the UI thread.
 */

class CallbackQueryListener implements ResultListener
{
	final DocumentPanel resultPanel;
	final FetchJob state;
	final BiConsumer callback;
	final ResultView view;

	CallbackQueryListener(ResultView view, DocumentPanel resultPanel, FetchJob state, BiConsumer consumer)
	{
		this.view = view;
		this.resultPanel = resultPanel;
		this.state = state;
		this.callback = consumer;
	}

	@Override
	public void onSuccess(QueryResultModel results)
	{
		resultPanel.asyncExecOnUiThread(() -> {
			view.finishJob(state);
			if(!resultPanel.isCurrentJob(state))
				return;
			// An empty result set is reported as an error, not as a null document with no error.
			if(results.getResultSet().size() == 0)
				callback.accept(null, new Exception("Document wasn't found."));
			else
			{
				results.setSelection(state);
				callback.accept(results.getResultSet().get(0), null);
			}
		});
	}

	@Override
	public void onAborted(QueryResultModel results)
	{
		resultPanel.asyncExecOnUiThread(() -> {
			view.finishJob(state);
			if(!resultPanel.isCurrentJob(state))
				return;
			callback.accept(null, new Exception("Query aborted"));
		});
	}

	@Override
	public void onFailure(QueryResultModel results, Throwable e)
	{
		resultPanel.asyncExecOnUiThread(() -> {
			view.finishJob(state);
			if(!resultPanel.isCurrentJob(state))
				return;
			callback.accept(null, e);
		});
	}
}
