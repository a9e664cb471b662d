package t3.mongo.shell;

import java.nio.file.Path;

import app.utils.CliArgument;

/**
 * An argument names an option that the executable does not list in its --help output.
 */
public class OptionNotSupportedException extends ShellException
{
	private static final long serialVersionUID = 1L;

	public OptionNotSupportedException(CliArgument argument, Path executable)
	{
		super("Option " + argument.getFlag() + " is not supported by " + executable);
	}
}
