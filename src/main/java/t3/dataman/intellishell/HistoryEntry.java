package t3.dataman.intellishell;

import java.time.Instant;

import t3.dataman.history.HistoryItem;

/**
 * A script run in IntelliShell, kept in the shell's query history.
 */
class HistoryEntry extends HistoryItem
{
	HistoryEntry(String query, Instant timestamp)
	{
		super(query, timestamp);
	}

	/**
	 * Also the key the script is stored under in the history file.
	 */
	@Override
	protected String getType()
	{
		return "query";
	}
}
