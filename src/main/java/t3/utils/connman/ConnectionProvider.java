package t3.utils.connman;

import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;

/**
 * Hands out a shared live connection to a SQL database; each {@link #getConnection()} is given
 * back with {@link #detach()}.
 */
public interface ConnectionProvider
{
	JdbcDatabase getConnection() throws InterruptedException, ConnectionException;

	void detach();

	SqlConnectionInfo getConnectionInfo();
}
