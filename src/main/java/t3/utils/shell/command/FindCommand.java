/*
 * A find statement handled as a cursor command; all its state, including the deferred query
 * source, lives in CursorCommandBase.
 */
package t3.utils.shell.command;

public class FindCommand extends CursorCommandBase
{
	public FindCommand(QuerySource querySource, String rawSource, ExecuteCommand originatingExecuteCommand, int commandNumber)
	{
		super(querySource, rawSource, originatingExecuteCommand, commandNumber);
	}

	@Override
	public String toString()
	{
		return "IntelliShellFindCommand{} " + super.toString();
	}
}
