package t3.utils.shell.command;

import t3.utils.document.ArrayField;
import t3.utils.shell.session.ShellContext;

/**
 * A command whose value is an array, shown in an array view.
 */
public class StaticArrayCommand extends CommandBase
{
	private final ArrayField array;

	public StaticArrayCommand(ShellContext output, ShellCommand source, boolean strict, ArrayField array)
	{
		super(titleFor("Result", source), source, strict, output);
		this.array = array;
	}

	public ArrayField getArray()
	{
		return array;
	}
}
