/*
 * Runs an explain at the given verbosity on the query handle and stores the result in slot 0 of a
 * caller-owned array, so a later callback such as ExplainResultTask can read it; the view argument
 * is not kept.
 */
package t3.utils.docsview.livecursor;

import com.mongodb.ExplainVerbosity;

import org.pmw.tinylog.Logger;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.explain.ExplainResult;
import t3.utils.query.model.CollectionSource;

class ExplainTask extends ActionTask
{
	final ExplainVerbosity verbosity;
	final CollectionSource queryHandle;
	/**
	 * Shared with the callback task; only index 0 is written.
	 */
	final ExplainResult[] explainResults;

	ExplainTask(ResultView view, ExplainVerbosity verbosity, CollectionSource queryHandle, ExplainResult[] explainResults)
	{
		this.verbosity = verbosity;
		this.queryHandle = queryHandle;
		this.explainResults = explainResults;
	}

	@Override
	public void execute()
	{
		Logger.debug(String.format(">>> running explain(%s) for %s", verbosity, queryHandle));
		explainResults[0] = queryHandle.explain(verbosity);
		Logger.debug("<<< returned explain\n" + explainResults[0].getText());
	}
}
