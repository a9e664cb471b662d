package t3.shell;

import app.utils.docsview.MessageType;

/**
 * Receives the lines of mongodump or mongorestore output, read by {@link OutputParser}.
 */
public interface OutputListener
{
	/**
	 * A line about one collection, such as "writing shop.orders to ...".
	 */
	void onDocument(String database, String collection, String content, MessageType type);

	/**
	 * A line that concerns no single collection.
	 */
	void onMessage(String content, MessageType type);

	/**
	 * The progress of one collection: documents written so far and expected in all.
	 */
	void onProgress(String database, String collection, long written, long expected);

	/**
	 * The tool failed, for the reason given.
	 */
	void fail(String reason);

	/**
	 * A collection is done, with its document count.
	 */
	void onImportComplete(String database, String collection, String line, long totals);

	/**
	 * A warning or error the tool reported.
	 */
	void onNotice(String line, MessageType type);
}
