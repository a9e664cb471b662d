package t3.utils.shell.command;

/**
 * An aggregate chain, run as an aggregation whose cursor the result view reads.
 */
public class AggregateCommand extends CursorShellCommand
{
	public AggregateCommand(QuerySource querySource, String rawSource, ExecuteCommand originatingExecuteCommand, int commandNumber)
	{
		super(querySource, rawSource, originatingExecuteCommand, commandNumber);
	}

	@Override
	public String toString()
	{
		return "IntelliShellAggregateCommand{} " + super.toString();
	}
}
