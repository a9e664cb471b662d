package t3.utils.results;

import org.bson.Document;

/**
 * Reads the replies of server commands.
 */
public class CommandResults {

	/**
	 * True when the reply's "ok" field is 1 (or true).
	 */
	public static boolean isOk(Document result) {
		Object ok = result == null ? null : result.get("ok");
		if (ok instanceof Boolean) {
			return (Boolean) ok;
		}
		return ok instanceof Number && ((Number) ok).doubleValue() == 1.0;
	}
}
