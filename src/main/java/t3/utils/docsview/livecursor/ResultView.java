package t3.utils.docsview.livecursor;

import app.utils.docsview.FetchJob;

/**
 * The view a live-cursor task works for: the tasks end its jobs and ask whether it may write.
 */
public interface ResultView {
	/** Marks the job as done; the view leaves its busy state when it was its current job. */
	void finishJob(FetchJob job);

	boolean isReadOnly();
}
