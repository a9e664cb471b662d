package t3.dataman.sqltab;

import t3.utils.bson.sql.Statement;
import t3.utils.query.model.CollectionSource;

/**
 * An SQL statement of the tab's editor that is about to run or be explained, and its MongoDB query
 * on the tab's connection and database.
 */
class PendingQuery {
	final SqlTab tab;
	final Statement statement;
	/** The SQL text of the statement. */
	final String sql;

	PendingQuery(SqlTab tab, Statement statement) {
		this.tab = tab;
		this.statement = statement;
		this.sql = statement.getText();
	}

	String getText() {
		return sql;
	}

	/** The query to run: a find, or an aggregation for aggregates and GROUP BY. */
	CollectionSource getSource() {
		return statement.toSource(tab.getConnection(), tab.getDatabase());
	}
}
