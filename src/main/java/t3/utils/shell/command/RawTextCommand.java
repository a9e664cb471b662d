package t3.utils.shell.command;

import t3.utils.shell.session.ShellContext;

/**
 * The output of a script passed to the shell as it was typed (raw shell mode), exactly as the
 * shell printed it.
 */
public class RawTextCommand extends CommandBase
{
	public RawTextCommand(ShellContext output, ShellCommand source)
	{
		super("Raw shell output", source, false, output);
	}

	public String getRawText()
	{
		return getOutput().getText();
	}
}
