package t3.utils.shell.command;

import t3.utils.shell.session.ShellContext;

/**
 * A command whose result is the text the shell printed for it.
 */
public class TextCommand extends CommandBase
{
	public TextCommand(ShellContext output, ShellCommand source, boolean strict)
	{
		super(titleFor("Result", source), source, strict, output);
	}
}
