package t3.utils.shell.command;

import t3.utils.query.model.CollectionSource;

/**
 * A command that reads documents through a query built from a parsed call chain rather than
 * through the shell.
 */
public class CursorCommandBase extends ShellCommand
{
	private final QuerySource querySource;

	public CursorCommandBase(QuerySource querySource, String rawSource, ExecuteCommand originatingExecuteCommand, int commandNumber)
	{
		super(rawSource, originatingExecuteCommand.isUseStrict(), originatingExecuteCommand, commandNumber, false);
		this.querySource = querySource;
	}

	public QuerySource getQuerySource()
	{
		return querySource;
	}

	/**
	 * Builds the query; the chain's arguments are evaluated now.
	 */
	public CollectionSource getCollectionSource()
	{
		return querySource.create();
	}
}
