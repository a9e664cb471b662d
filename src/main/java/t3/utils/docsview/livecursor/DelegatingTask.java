package t3.utils.docsview.livecursor;

import t3.utils.bson.tasks.ActionTask;

/**
 * Delegates the execution to another task. Checks for read-only status before execution.
 */

class DelegatingTask extends ReadOnlyGuardTask
{
	private ActionTask task;

	public DelegatingTask(ResultView view, ActionTask task)
	{
		super(view);
		this.task = task;
	}

	@Override
	public void execute()
	{
		task.run();
	}

	@Override
	public int getPriority()
	{
		// Reports the wrapped task's priority, so wrapping does not change how it is ordered.
		return task.getPriority();
	}
}
