package t3.utils.shell.command;

import t3.base.ShellEndpoint;
import t3.utils.connman.Connection3;
import t3.utils.shell.session.ShellContextSupplier;
import t3.utils.shell.session.ShellEvaluator;

/**
 * One IntelliShell session: a running mongo shell for a connection, the evaluator that talks to it,
 * the parser that turns scripts into commands and the database the shell is on. The termination
 * callback runs when the shell process ends, also when the session is destroyed.
 */
public class ShellSession
{
	private final Connection3 connection;
	private final ShellEndpoint endpoint;
	private final ShellEvaluator evaluator;
	private final ShellCommandParser commandFactory;
	private final ShellContextSupplier serverSupplier;
	private final String startDatabase;
	private volatile String currentDatabase;

	public ShellSession(Connection3 connection, String database, Runnable onTerminated, ShellEndpoint endpoint, ShellContextSupplier serverSupplier)
	{
		this.connection = connection;
		this.startDatabase = database;
		this.currentDatabase = database;
		this.endpoint = endpoint;
		this.serverSupplier = serverSupplier;
		this.evaluator = new ShellEvaluator(endpoint);
		this.commandFactory = new ShellCommandParser(evaluator, new ParseTreeChecker());
		endpoint.addExitHandler(onTerminated);
	}

	public Connection3 getConnection()
	{
		return connection;
	}

	public ShellEvaluator getEvaluator()
	{
		return evaluator;
	}

	public ShellCommandParser getCommandFactory()
	{
		return commandFactory;
	}

	/**
	 * The server member the session was opened on, or null for the whole connection.
	 */
	public ShellContextSupplier getServerSupplier()
	{
		return serverSupplier;
	}

	/**
	 * The database the session was opened on, which its shell starts on.
	 */
	public String getStartDatabase()
	{
		return startDatabase;
	}

	public String getCurrentDatabase()
	{
		return currentDatabase;
	}

	public void setCurrentDatabase(String database)
	{
		this.currentDatabase = database;
	}

	/**
	 * Whether the session's shell still runs and talks to the server.
	 */
	public boolean isRemote()
	{
		return endpoint.isAlive();
	}

	/**
	 * Ends the shell process.
	 */
	public void destroy()
	{
		endpoint.destroy();
	}
}
