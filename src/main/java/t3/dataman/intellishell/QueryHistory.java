package t3.dataman.intellishell;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.dataman.history.HistoryStore;

/**
 * The scripts run in IntelliShell, shared by all shell tabs and kept in "intellishell-history.settings".
 */
class QueryHistory extends HistoryStore
{
	private static QueryHistory instance;

	private QueryHistory()
	{
	}

	static synchronized QueryHistory getInstance()
	{
		if (instance == null)
			instance = new QueryHistory();
		return instance;
	}

	/**
	 * Adds the entry, or moves an equal one to the newest place.
	 */
	boolean add(HistoryEntry entry)
	{
		return addItem(entry);
	}

	@Override
	protected String getListKey()
	{
		return "queries";
	}

	@Override
	protected String getFileName()
	{
		return "intellishell-history.settings";
	}

	@Override
	protected List loadItems()
	{
		List maps = loadFromFile();
		if (maps == null)
			return null;
		List items = new ArrayList();
		HistoryEntry probe = new HistoryEntry("", null);
		for (Object o : maps)
		{
			Map map = (Map) o;
			Object epoch = map.get(probe.getTimestampKey());
			Instant timestamp = epoch instanceof Number ? Instant.ofEpochMilli(((Number) epoch).longValue()) : null;
			Object query = map.get(probe.getType());
			if (query != null)
				items.add(new HistoryEntry(query.toString(), timestamp));
		}
		return assignMissingTimestamps(items);
	}
}
