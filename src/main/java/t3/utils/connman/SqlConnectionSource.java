package t3.utils.connman;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;

/**
 * Shares one JDBC connection to a saved SQL connection among the readers of a migration: the
 * first {@link #getConnection()} opens it and the last {@link #detach()} closes it.
 */
public class SqlConnectionSource implements ConnectionProvider
{
	private final SqlConnectionInfo info;
	private JdbcDatabase connection;
	private int users;

	public SqlConnectionSource(SqlConnectionInfo info)
	{
		this.info = info;
	}

	@Override
	public synchronized JdbcDatabase getConnection() throws InterruptedException, ConnectionException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
		if (connection == null || connection.isClosed())
			connection = info.buildConnection();
		users++;
		return connection;
	}

	@Override
	public synchronized void detach()
	{
		if (users > 0 && --users == 0 && connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Exception e)
			{
				Logger.debug(e, "Closing the SQL connection failed");
			}
			connection = null;
		}
	}

	@Override
	public SqlConnectionInfo getConnectionInfo()
	{
		return info;
	}
}
