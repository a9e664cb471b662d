/*
 * Formats progress text, with negative totals standing for unknown progress: -1 and other
 * negatives give cycling dots, while -2 gives the count followed by dots. Otherwise a percentage
 * is shown: count 50 of 200 gives "25% (50 / 200)", or "25%" with dots in percent-only mode. Only
 * dot-producing calls advance the shared spinner.
 */
package app.utils;

public class ProgressFormatter {

	private final DotSpinner dotSpinner;
	private final boolean percentOnly;

	public ProgressFormatter() {
		this(false);
	}

	public ProgressFormatter(boolean percentOnly) {
		dotSpinner = new DotSpinner(0, 3);
		this.percentOnly = percentOnly;
	}

	public String describeProgress(long count, long total) {
		if(total == -1L) {
			return nextDots();
		}
		else if(total == -2L) {
			return String.format("%d %s", count, nextDots());
		}
		else if(total < 0) {
			return nextDots();
		}
		final int p = Percentages.percent(count, total);
		return percentOnly ? String.format("%d%% %s", p, nextDots()) : String.format("%d%% (%d / %d)", p, count, total);
	}

	public String nextDots() {
		return dotSpinner.nextDots();
	}
}
