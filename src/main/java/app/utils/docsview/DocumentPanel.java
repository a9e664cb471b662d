package app.utils.docsview;

import app.utils.QueryResultModel;
import t3.utils.document.DocumentField;

/**
 * The panel that shows the results of the jobs of a documents view. The query listeners call it
 * on the UI thread only, and only for its current job.
 */
public interface DocumentPanel {
	void asyncExecOnUiThread(Runnable runnable);

	boolean isCurrentJob(FetchJob job);

	void applyResults(QueryResultModel results, boolean keepSelection);

	void updateView();

	void showAbort(QueryResultModel results);

	void showFailure(QueryResultModel results, Throwable error);

	void showError(String title, Object details, Exception error);

	/** Draws the document of the field again, e.g. after its value was reverted. */
	void refreshDocument(DocumentField field);

	boolean isDisposed();
}
