package app.utils;

import java.time.Duration;

/**
 * Writes how long an operation took, as the status lines show it: "0.045 sec", "1.250 sec",
 * "2 min 5 sec".
 */
public final class Durations {

	private Durations() {
	}

	/** The duration as text; empty for null. */
	public static String format(Duration duration) {
		if (duration == null) {
			return "";
		}
		long millis = duration.toMillis();
		if (millis < 60_000) {
			return String.format(java.util.Locale.ROOT, "%.3f sec", millis / 1000.0);
		}
		return (millis / 60_000) + " min " + (millis % 60_000) / 1000 + " sec";
	}
}
