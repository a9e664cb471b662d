/*
 * Final step of LiveCursorView.startFetch: passes the job, plus the size and error that the size
 * task stored in slot 0 of the shared arrays, to the callback. The view argument is not stored.
 */
package t3.utils.docsview.livecursor;

import app.utils.ErrorConsumer;
import t3.utils.bson.tasks.CallbackTask;
import app.utils.docsview.FetchJob;

class ResultCallbackTask extends CallbackTask
{
	final ErrorConsumer callback;
	final FetchJob state;
	final Long[] sizes;
	final Throwable[] errors;

	ResultCallbackTask(LiveCursorView view, ErrorConsumer callback, FetchJob state, Long[] sizes, Throwable[] errors)
	{
		this.callback = callback;
		this.state = state;
		this.sizes = sizes;
		this.errors = errors;
	}

	@Override
	public void run()
	{
		callback.accept(state, sizes[0], errors[0]);
	}
}
