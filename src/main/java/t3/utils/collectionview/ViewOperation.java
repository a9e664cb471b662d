package t3.utils.collectionview;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.QueryResultModel;

/**
 * A read that a CollectionViewTab runs off the UI thread. Its result goes to the tab's showResult,
 * tagged with the run it belongs to; then the follow-up task runs. An error is shown as a dialog
 * when reportErrors is set, else in the status line.
 */
public abstract class ViewOperation {
	private final String title;
	private final boolean reportErrors;
	private final Runnable onLoaded;

	protected ViewOperation(String title, boolean reportErrors, Runnable onLoaded) {
		this.title = title;
		this.reportErrors = reportErrors;
		this.onLoaded = onLoaded;
	}

	public String getTitle() {
		return title;
	}

	/** Reads the result; runs off the UI thread. */
	protected abstract QueryResultModel execute() throws Exception;

	/** Runs the read for the tab as its run queryId. */
	void start(CollectionViewTab tab, int queryId) {
		Display display = tab.getDisplay();
		new NamedThread(() -> {
			QueryResultModel model = null;
			Exception error = null;
			try {
				model = execute();
				model.setQueryId(queryId);
			} catch (Exception e) {
				Logger.debug(e, "{} failed", title);
				error = e;
			}
			QueryResultModel result = model;
			Exception failure = error;
			if (display.isDisposed()) {
				return;
			}
			display.asyncExec(() -> {
				if (tab.isDisposed()) {
					return;
				}
				tab.endOperation();
				if (failure != null) {
					tab.endLoading();
					if (reportErrors) {
						tab.showError(title, failure);
					} else {
						tab.showStatus(title + " failed: " + failure.getMessage());
					}
					return;
				}
				tab.showResult(result, false);
				if (onLoaded != null) {
					onLoaded.run();
				}
			});
		}, title).start();
	}
}
