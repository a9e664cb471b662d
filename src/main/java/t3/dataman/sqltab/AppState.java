package t3.dataman.sqltab;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.dataman.history.HistoryStore;

/**
 * The SQL statements run in the SQL tabs, shared by all of them and kept in "sql-history.settings".
 */
class AppState extends HistoryStore {
	private static AppState instance;

	private AppState() {
	}

	static synchronized AppState instance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	/** Adds the statement, or moves an equal one to the newest place. */
	void record(HistoryEntry entry) {
		addItem(entry);
	}

	@Override
	protected String getListKey() {
		return "queries";
	}

	@Override
	protected String getFileName() {
		return "sql-history.settings";
	}

	@Override
	protected List loadItems() {
		List maps = loadFromFile();
		if (maps == null) {
			return null;
		}
		List items = new ArrayList();
		HistoryEntry probe = new HistoryEntry("", null);
		for (Object o : maps) {
			Map map = (Map) o;
			Object epoch = map.get(probe.getTimestampKey());
			Instant timestamp = epoch instanceof Number ? Instant.ofEpochMilli(((Number) epoch).longValue()) : null;
			Object sql = map.get(probe.getType());
			if (sql != null) {
				items.add(new HistoryEntry(sql.toString(), timestamp));
			}
		}
		return assignMissingTimestamps(items);
	}
}
