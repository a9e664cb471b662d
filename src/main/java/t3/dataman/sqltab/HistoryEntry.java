package t3.dataman.sqltab;

import java.time.Instant;

import t3.dataman.history.HistoryItem;

/**
 * An SQL statement run in an SQL tab, kept in the SQL query history.
 */
class HistoryEntry extends HistoryItem {
	HistoryEntry(String sql, Instant timestamp) {
		super(sql, timestamp);
	}

	/** Also the key the statement is stored under in the history file. */
	@Override
	protected String getType() {
		return "sql";
	}
}
