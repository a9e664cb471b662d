package t3.utils.bson.completion.context;

import t3.utils.connman.Connection3;

/**
 * Where the text of a query editor runs: the connection and the database. Completion reads names
 * from there.
 */
public class QueryContext {
	private final Connection3 connection;
	private final String database;

	public QueryContext(Connection3 connection, String database) {
		this.connection = connection;
		this.database = database;
	}

	public Connection3 getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}
}
