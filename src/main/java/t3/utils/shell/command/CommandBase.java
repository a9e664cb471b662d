package t3.utils.shell.command;

import java.time.Duration;

import t3.utils.shell.session.ShellContext;

/**
 * The result of running one shell command, shown by IntelliShell in a result tab: its title, the
 * command it came from, what the shell printed (with the connection state) and how long it took.
 */
public abstract class CommandBase
{
	private final String title;
	private final ShellCommand source;
	private final boolean strict;
	private final ShellContext output;
	private Duration duration = Duration.ZERO;

	protected CommandBase(String title, ShellCommand source, boolean strict, ShellContext output)
	{
		this.title = title;
		this.source = source;
		this.strict = strict;
		this.output = output;
	}

	/**
	 * A title for the result of the command: the label, numbered when the command is one of several.
	 */
	static String titleFor(String label, ShellCommand source)
	{
		return source.getTotalNumberOfCommands() > 1 ? label + " " + source.getCommandNumber() : label;
	}

	public String getTitle()
	{
		return title;
	}

	public ShellCommand getSource()
	{
		return source;
	}

	public boolean isStrict()
	{
		return strict;
	}

	public boolean hasOutput()
	{
		return output != null;
	}

	public ShellContext getOutput()
	{
		return output;
	}

	public Duration getDuration()
	{
		return duration;
	}

	public void setDuration(Duration duration)
	{
		this.duration = duration;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "{title='" + title + "', source=" + source + '}';
	}
}
