package t3.mongo.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.CliArgument;
import app.utils.Version;
import t3.utils.connman.Connection2;

/**
 * The mongo shell executable that IntelliShell runs: connected to the hosts of a connection (through
 * SSH tunnels where the connection uses them), with its authentication and TLS/SSL arguments,
 * the password included.
 */
public class ModernShell extends TunnelledShell
{
	/**
	 * A version printed alone on a line, as the newer shell (mongosh) prints it for --version.
	 */
	private static final Pattern PLAIN_VERSION = Pattern.compile("^\\s*v?(\\d+)\\.(\\d+)\\.(\\d+)\\s*$");

	protected ModernShell(String executablePathString, String version) throws ShellException
	{
		super(executablePathString, version);
	}

	/**
	 * The shell at the given path; the version string may be null, then the executable is asked for it.
	 */
	public static ModernShell forExecutable(String executablePathString, String version) throws ShellException
	{
		return new ModernShell(executablePathString, version);
	}

	public Version getVersion()
	{
		return version;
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

	/**
	 * Reads the version from the --version output, which the older shell prints as "MongoDB shell
	 * version v4.4.6" and the newer one as a plain "1.10.6".
	 */
	@Override
	public Version detectVersion()
	{
		try
		{
			final ShellProcess process = new ShellProcess(this, createProcessBuilder(Collections.singletonList(option(ExportOption.VERSION))));
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				Version found = parseVersion(line);
				final Matcher plain = PLAIN_VERSION.matcher(line);
				if (found == null && plain.matches())
					found = new Version(Integer.valueOf(plain.group(1)), Integer.valueOf(plain.group(2)), Integer.valueOf(plain.group(3)));
				if (found != null)
				{
					process.terminate();
					return found;
				}
			}
			}
			catch (IOException e)
			{
				process.terminate();
				throw e;
			}
		}
		catch (IOException e)
		{
			Logger.error(e, "Unable to find version");
		}
		throw new ShellException("could not detect software version of " + getPath());
	}
}
