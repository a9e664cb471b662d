package t3.shell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.docsview.MessageType;

/**
 * Reads one line of mongodump or mongorestore output ("&lt;timestamp&gt;\t&lt;message&gt;") and tells the
 * listener what it says: a collection being written or restored, its progress, its completion, a
 * failure, a warning or any other message.
 */
public final class OutputParser
{
	private static final Pattern TIMESTAMP = Pattern.compile("^\\d{4}-\\d\\d-\\d\\dT\\S+\\s+");
	private static final Pattern FAILED = Pattern.compile("^Failed: (.*)$");
	private static final Pattern PROGRESS = Pattern.compile("^\\[[#.\\s]*\\]\\s+(\\S+)\\s+(\\d+)/(\\d+)\\b.*$");
	private static final Pattern COMPLETE = Pattern.compile("^(?:done dumping|finished restoring) (\\S+) \\((\\d+) documents?.*$");
	private static final Pattern COLLECTION = Pattern.compile(
		"^(?:writing|restoring indexes for collection|restoring|reading metadata for|no indexes to restore for collection) (\\S+?)(?: |$).*$");
	private static final Pattern NOTICE = Pattern.compile("(?i)\\b(warning|error)\\b");

	private OutputParser()
	{
	}

	public static void parse(String line, OutputListener listener)
	{
		String message = TIMESTAMP.matcher(line).replaceFirst("").trim();
		if (message.isEmpty())
			return;
		Matcher m = FAILED.matcher(message);
		if (m.matches())
		{
			listener.fail(m.group(1));
			return;
		}
		m = PROGRESS.matcher(message);
		if (m.matches())
		{
			String[] ns = namespace(m.group(1));
			listener.onProgress(ns[0], ns[1], Long.parseLong(m.group(2)), Long.parseLong(m.group(3)));
			return;
		}
		m = COMPLETE.matcher(message);
		if (m.matches())
		{
			String[] ns = namespace(m.group(1));
			listener.onImportComplete(ns[0], ns[1], message, Long.parseLong(m.group(2)));
			return;
		}
		m = COLLECTION.matcher(message);
		if (m.matches() && m.group(1).contains("."))
		{
			String[] ns = namespace(m.group(1));
			listener.onDocument(ns[0], ns[1], message, MessageType.NORMAL);
			return;
		}
		if (NOTICE.matcher(message).find())
			listener.onNotice(message, MessageType.NORMAL);
		else
			listener.onMessage(message, MessageType.NORMAL);
	}

	/**
	 * "db.collection" as database and collection; a collection name may hold dots itself.
	 */
	private static String[] namespace(String namespace)
	{
		int dot = namespace.indexOf('.');
		return dot < 0 ? new String[] { namespace, "" } : new String[] { namespace.substring(0, dot), namespace.substring(dot + 1) };
	}
}
