package t3.utils.shell.session;

/**
 * What one evaluation in the mongo shell gave: the text the shell printed (or, for an expression
 * evaluated as a value, the value as extended JSON), the connection state after it and whether it
 * failed. When the statement's value is a document or an array, its canonical extended JSON is kept too.
 */
public class ShellContext
{
	/**
	 * The kinds of value a statement can have.
	 */
	public enum ValueKind
	{
		NONE, DOCUMENT, ARRAY, OTHER
	}

	private final String text;
	private final int lineCount;
	private final ServerInfo serverInfo;
	private final boolean failed;
	private final ValueKind valueKind;
	private final String valueJson;

	public ShellContext(String text, int lineCount)
	{
		this(text, lineCount, null, false);
	}

	public ShellContext(String text, int lineCount, ServerInfo serverInfo, boolean failed)
	{
		this(text, lineCount, serverInfo, failed, ValueKind.NONE, null);
	}

	public ShellContext(String text, int lineCount, ServerInfo serverInfo, boolean failed, ValueKind valueKind, String valueJson)
	{
		this.text = text;
		this.lineCount = lineCount;
		this.serverInfo = serverInfo;
		this.failed = failed;
		this.valueKind = valueKind;
		this.valueJson = valueJson;
	}

	public String getText()
	{
		return text;
	}

	public int getLineCount()
	{
		return lineCount;
	}

	/**
	 * The connection state the shell reported, or null when it reported none.
	 */
	public ServerInfo getServerInfo()
	{
		return serverInfo;
	}

	public boolean hasFailed()
	{
		return failed;
	}

	public ValueKind getValueKind()
	{
		return valueKind;
	}

	/**
	 * The value of a statement whose value is a document or an array, as canonical extended JSON.
	 */
	public String getValueJson()
	{
		return valueJson;
	}

	@Override
	public String toString()
	{
		return "ShellContext{failed=" + failed + ", value=" + valueKind + ", text='" + text + "'}";
	}
}
