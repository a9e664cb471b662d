package t3.dataman.mongodb.shell.completion;

import t3.utils.shell.session.execution.DialogAdapter;
import t3.utils.shell.session.execution.ResultSource;
import t3.utils.shell.session.execution.StatementExecutor;

/**
 * Keeps the shell access of an IntelliShell tab for its editor helpers; when the shell is restarted,
 * the new executor replaces the old one here and in the dialog adapter.
 */
public class ShellSessionHolder
{
	private volatile StatementExecutor executor;
	private final DialogAdapter dialogAdapter;

	public ShellSessionHolder(StatementExecutor executor, DialogAdapter dialogAdapter)
	{
		this.executor = executor;
		this.dialogAdapter = dialogAdapter;
	}

	/**
	 * The executor of the current shell, or null once released.
	 */
	public StatementExecutor getExecutor()
	{
		return executor;
	}

	public void setExecutor(StatementExecutor executor)
	{
		this.executor = executor;
		dialogAdapter.setExecutor(executor);
	}

	public ResultSource getResultSource()
	{
		return dialogAdapter;
	}

	/**
	 * Lets go of the shell when its tab closes.
	 */
	public void release()
	{
		executor = null;
	}
}
