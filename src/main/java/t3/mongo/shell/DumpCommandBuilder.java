package t3.mongo.shell;

import java.util.ArrayList;
import java.util.List;

import app.utils.CliArgument;
import app.utils.Version;
import t3.utils.connman.Connection2;
import t3.utils.exceptions.MongoDumpException;
import t3.utils.executables.Binding;
import t3.utils.settings.AppSettings;

/**
 * The mongodump executable: builds its command line for a connection (hosts, through SSH tunnels
 * where needed, authentication and TLS/SSL) and checks each option against the ones it supports.
 */
public class DumpCommandBuilder extends TunnelledShell
{
	protected DumpCommandBuilder(String executablePathString, String version) throws ShellException
	{
		super(executablePathString, version);
		// mongodump leaves out the "local" database when it dumps every database
		properties.put("isLocalExcludedFromFullExport", Boolean.TRUE);
	}

	public static DumpCommandBuilder forExecutable(String executablePathString, String version) throws ShellException
	{
		return new DumpCommandBuilder(executablePathString, version);
	}

	/**
	 * The mongodump that the tool settings name, for dumping from the connection.
	 */
	public static DumpCommandBuilder forConnection(Connection2 connection) throws MongoDumpException
	{
		final Binding binding = AppSettings.getInstance().getBinding("mongodump");
		try
		{
			return forExecutable(binding.getExecutable(), binding.getVersionString());
		}
		catch (ShellException e)
		{
			throw new MongoDumpException("mongodump cannot be used: " + e.getMessage(), e);
		}
	}

	public Version getVersion()
	{
		return version;
	}

	/**
	 * A builder for a run against the connection.
	 */
	public ShellArgsBuilder createArgs(Connection2 connection)
	{
		return newBuilder(connection);
	}

	/**
	 * The argument for the option, with the value when the option takes one.
	 */
	public CliArgument createArgument(ExportOption option, String value)
	{
		return option.takesArgs() ? optionWithArgument(option, value) : option(option);
	}

	public boolean supports(String flag)
	{
		return supportsOption(flag);
	}

	public boolean supportsFlag(String flag)
	{
		return supportsOption(flag);
	}

	/**
	 * A property of this executable, or null when it has none of that type.
	 */
	public <T> T getSetting(String name, Class<T> type)
	{
		final Object value = getProperty(name);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	@Override
	protected List<CliArgument> connectionArgs(Connection2 connectionInfo)
	{
		final List<CliArgument> args = new ArrayList<>(ConnectionOptions.authArgs(this, connectionInfo, true));
		args.addAll(ConnectionOptions.sslOrTlsArgs(this, connectionInfo, true));
		return args;
	}

	@Override
	protected List<String> platformArgs(List<CliArgument> arguments)
	{
		return ConnectionOptions.flattenArguments(arguments);
	}
}
