/*
 * Callback step that pairs with ExplainTask through a shared one-element ExplainResult array: it
 * finishes the job on the view, then hands slot 0 and this task's exception to the consumer.
 */
package t3.utils.docsview.livecursor;

import java.util.function.BiConsumer;

import t3.utils.bson.tasks.CallbackTask;
import app.utils.docsview.FetchJob;
import t3.utils.explain.ExplainResult;

/**
 * Finishes the job and passes the explain result of ExplainTask to a consumer.
 */

class ExplainResultTask extends CallbackTask
{
	final FetchJob state;
	final BiConsumer consumer;
	final ExplainResult[] explainResults;
	final ResultView view;

	ExplainResultTask(ResultView view, FetchJob state, BiConsumer consumer, ExplainResult[] explainResults)
	{
		this.view = view;
		this.state = state;
		this.consumer = consumer;
		this.explainResults = explainResults;
	}

	@Override
	public void run()
	{
		view.finishJob(state);
		// finishJob runs first, so the job is finished even if the consumer throws.
		consumer.accept(explainResults[0], getException());
	}
}
