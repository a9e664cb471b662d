/*
 * Gives a percentage clamped to 0..100, truncated: 1 of 3 gives 33, and a total of zero gives 0.
 */
package app.utils;

public class Percentages {
	public static int percent(long value, long total) {
		return	total > 0 ? Math.max(0, Math.min(100, (int) (100.0 * ((double) value / (double) total)))) : 0;
	}
}
