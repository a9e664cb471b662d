/*
 * Passes the job, the size in slot 0 of a shared long array such as the one SizeTask fills, and
 * this task's own exception to the callback; the view argument is not kept.
 */
package t3.utils.docsview.livecursor;

import app.utils.ErrorConsumer;
import t3.utils.bson.tasks.CallbackTask;
import app.utils.docsview.FetchJob;

class ResultDispatchTask extends CallbackTask
{
	final ErrorConsumer callback;
	final FetchJob state;
	final long[] sizes;

	ResultDispatchTask(ResultView view, ErrorConsumer callback, FetchJob state, long[] sizes)
	{
		this.callback = callback;
		this.state = state;
		this.sizes = sizes;
	}

	@Override
	public void run()
	{
		callback.accept(state, sizes[0], getException());
	}
}
