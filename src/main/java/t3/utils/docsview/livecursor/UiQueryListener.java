/*
 * Applies the outcome of a result-set query to a document panel, always on the panel's UI thread
 * through asyncExecOnUiThread. Every outcome first finishes the job on the view, so the job is
 * finished even when the result is stale, and then returns early if the panel has started another
 * job. On success the model is marked with the job and applied; an abort shows the abort, and a
 * failure shows the error.
 */
package t3.utils.docsview.livecursor;

import org.pmw.tinylog.Logger;

import app.utils.QueryResultModel;
import t3.utils.bson.listeners.ResultListener;
import app.utils.docsview.DocumentPanel;
import app.utils.docsview.FetchJob;

/**
 * This class is used to update the tree viewer state from query responses.
 * This will make sure callbacks are executed on the UI thread.
 */

class UiQueryListener implements ResultListener
{
	final DocumentPanel resultPanel;
	final FetchJob state;
	final boolean keepSelection;
	final ResultView view;

	UiQueryListener(ResultView view, DocumentPanel resultPanel, FetchJob state, boolean keepSelection)
	{
		this.view = view;
		this.resultPanel = resultPanel;
		this.state = state;
		this.keepSelection = keepSelection;
	}

	@Override
	public void onSuccess(QueryResultModel results)
	{
		resultPanel.asyncExecOnUiThread(() -> {
			view.finishJob(state);
			if(!resultPanel.isCurrentJob(state))
				return;
			results.setSelection(state);
			resultPanel.applyResults(results, keepSelection);
			resultPanel.updateView();
		});
	}

	@Override
	public void onAborted(QueryResultModel results)
	{
		resultPanel.asyncExecOnUiThread(() -> {
			Logger.debug("Query aborted");
			view.finishJob(state);
			if(!resultPanel.isCurrentJob(state))
				return;
			resultPanel.showAbort(results);
		});
	}

	@Override
	public void onFailure(QueryResultModel results, Throwable e)
	{
		resultPanel.asyncExecOnUiThread(() -> {
			view.finishJob(state);
			// Only the failure path checks for a disposed panel before touching it.
			if(resultPanel.isDisposed())
				return;
			if(!resultPanel.isCurrentJob(state))
				return;
			resultPanel.showFailure(results, e);
		});
	}
}
