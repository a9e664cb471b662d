package t3.utils.launch;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.CliArgument;
import app.utils.StringUtils3;
import t3.base.ShellEndpoint;
import t3.mongo.shell.ModernShell;
import t3.mongo.shell.ShellArgsBuilder;
import t3.utils.connman.Connection2;
import t3.utils.exceptions.MongoDumpException;
import t3.utils.executables.Binding;
import t3.utils.settings.AppSettings;

/**
 * Starts the mongo shell processes of IntelliShell. The executable is the "mongo" tool of the tool
 * settings; it is started without the user's rc file, or with the mongorc.js file the settings name.
 * The last process started for a connection is its endpoint.
 */
public final class ShellLauncher
{
	private static final ShellLauncher INSTANCE = new ShellLauncher();

	/**
	 * Per connection id: the endpoint started last, or the exception that stopped it.
	 */
	private final Map<UUID, Object> launched = new ConcurrentHashMap<>();
	/**
	 * Probed executables by path and version, as probing runs the executable twice.
	 */
	private final Map<String, ModernShell> executables = new ConcurrentHashMap<>();

	private ShellLauncher()
	{
	}

	public static ShellLauncher getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Starts a shell process for the connection in the background. The supplier waits for it and
	 * gives its endpoint, or null when it could not be started; {@link #getEndpoint(Connection2)}
	 * then tells why. The window is the one asking.
	 */
	public Supplier<ShellEndpoint> prepare(Shell window, Connection2 connection)
	{
		final CompletableFuture<ShellEndpoint> future = CompletableFuture.supplyAsync(() -> launch(connection));
		return () -> {
			try
			{
				return future.join();
			}
			catch (CompletionException e)
			{
				return null;
			}
		};
	}

	/**
	 * The endpoint prepared last for the connection.
	 */
	public ShellEndpoint getEndpoint(Connection2 connection) throws MongoDumpException
	{
		final Object entry = launched.get(connection.getId());
		if (entry instanceof ShellEndpoint)
			return (ShellEndpoint) entry;
		if (entry instanceof Throwable)
			throw new MongoDumpException("The mongo shell could not be started: " + ((Throwable) entry).getMessage(), (Throwable) entry);
		throw new MongoDumpException("No mongo shell has been started for " + connection.getName());
	}

	private ShellEndpoint launch(Connection2 connection)
	{
		try
		{
			final AppSettings settings = AppSettings.getInstance();
			final Binding binding = settings.getBinding("mongo");
			final String key = binding.getExecutable() + "|" + binding.getVersionString();
			ModernShell shell = executables.get(key);
			if (shell == null)
			{
				shell = ModernShell.forExecutable(binding.getExecutable(), binding.getVersionString());
				executables.put(key, shell);
			}
			final ShellArgsBuilder args = shell.newBuilder(connection).addArgument(new CliArgument("--norc"));
			final String mongorc = settings.getMongorcPath();
			if (settings.isUseMongorc() && !StringUtils3.isBlank(mongorc))
				args.withRawFlag(mongorc).withRawFlag("--shell");
			final ShellEndpoint endpoint = new ShellEndpoint(args.build());
			launched.put(connection.getId(), endpoint);
			return endpoint;
		}
		catch (RuntimeException e)
		{
			Logger.warn(e, "Unable to start the mongo shell for {0}", connection.getName());
			launched.put(connection.getId(), e);
			throw e;
		}
	}
}
