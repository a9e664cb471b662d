package t3.utils.shell.command;

/**
 * A command whose result is an open cursor of the query it builds.
 */
public class CursorShellCommand extends CursorCommandBase
{
	public CursorShellCommand(QuerySource querySource, String rawSource, ExecuteCommand originatingExecuteCommand, int commandNumber)
	{
		super(querySource, rawSource, originatingExecuteCommand, commandNumber);
	}
}
