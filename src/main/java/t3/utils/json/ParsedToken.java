package t3.utils.json;

/**
 * One argument or word read by JsonReaderBase: its text and whether it was a quoted string.
 */
public class ParsedToken {
	public final String value;
	public final boolean quoted;

	public ParsedToken(String value, boolean quoted) {
		this.value = value;
		this.quoted = quoted;
	}
}
