package t3.mongo.shell;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.utils.CliArgument;
import t3.utils.connman.Connection2;

/**
 * A builder used to collect a set of arguments for a {@link ShellExecutable} and to run it with {@link #build()}.
 */
public final class ShellArgsBuilder
{

	private final ShellExecutable					shell;
	private final LinkedHashSet<CliArgument>	arguments	= new LinkedHashSet<>();
	private final Connection2							connectionInfo;

	ShellArgsBuilder(final ShellExecutable shell, final Connection2 connectionInfo)
	{
		this.shell = shell;
		this.connectionInfo = connectionInfo;
	}

	public ShellProcess build() throws ShellException
	{
		return shell.executeWith( connectionInfo, arguments.stream().collect( Collectors.toList() ) );
	}

	private boolean containsArgument(final CliArgument argument)
	{
		return arguments.contains( argument );
	}

	private boolean matches( final CliArgument argument, final boolean flagOnly)
	{
		if (flagOnly)
			return arguments.stream().map(CliArgument::getFlag).anyMatch(argument.getFlag()::equals);
		else
			return containsArgument(argument);
	}

	/**
	 * Add a new argument to the set.
	 * Note that the argument is validated using {@link ShellExecutable#checkArgument(CliArgument)}
	 */
	public ShellArgsBuilder addArgument(final CliArgument argument)
	{
		arguments.add( shell.checkArgument( argument ) );
		return this;
	}

	public ShellArgsBuilder addAll(final Collection<CliArgument> arguments)
	{
		if (arguments != null)
			arguments.forEach(this::addArgument);
		return this;
	}

	public ShellArgsBuilder withArgument(final ExportOption option, final String value)
	{
		if (option.takesArgs())
			this.addArgument(new CliArgument(option.getFlag(), value));
		else
			throw new ShellException("Option " + option + " does not take an argument");
		return this;
	}

	public ShellArgsBuilder withFlag(final ExportOption option)
	{
		if (!option.takesArgs())
			this.addArgument(new CliArgument(option.getFlag()));
		else
			throw new ShellException("Option " + option + " requires an argument");
		return this;
	}

	/**
	 * Adds a new raw flag without any checks applied to the name
	 */
	public ShellArgsBuilder withRawFlag(final String flag)
	{
		this.arguments.add(new CliArgument(flag));
		return this;
	}

	/**
	 * Check to see whether the underlying ShellExecutable supports the given option
	 *
	 * @param option Argument flag
	 *
	 * @return True if the option is supported, false otherwise
	 */
	private boolean supportsOption(final String option) {
		return this.shell.supportsOption(option);
	}

	/**
	 * Check to see whether the underlying ShellExecutable supports the given option
	 *
	 * @param exportOption Option from export options
	 *
	 * @return True if the option is supported, false otherwise
	 */
	public boolean supports(final ExportOption exportOption) {
		return this.supportsOption(exportOption.getFlag());
	}

	/**
	 * Check to see whether the given option is present
	 * @param option Argument flag
	 * @return False if option is not supported or if it has not been added to the command, true otherwise
	 */
	public boolean has(final ExportOption option) {
		try {
			return this.matches(new CliArgument(option.getFlag()), true);
		} catch (OptionNotSupportedException onse) {
			return false;
		}
	}

	public Consumer consumerFor(ExportOption exportOption) {
		return (val) -> this.withArgument(exportOption, (String)val);
	}

	@Override
	public String toString()
	{
		return "Builder: " + arguments;
	}
}
