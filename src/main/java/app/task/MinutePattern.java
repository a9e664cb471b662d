/*
 * Implements the minute field of a cron pattern on top of CronPattern. Values are parsed as
 * integers from 0 to 59, and a "/n" step is counted from the range start, wrapping at 60.
 */
package app.task;

import java.time.LocalDateTime;
import java.util.function.Predicate;

public class MinutePattern extends CronPattern {

	public MinutePattern(String pattern) {
		super(pattern);
	}

	@Override
	public Predicate<LocalDateTime> stepPredicate(String fromStr, String intervalStr) {
		int from = (fromStr != null) ? parseMinute(fromStr) : 0;
		int interval = Integer.valueOf(intervalStr);
		return dateTime -> (60 + currentValue(dateTime) - from) % 60 % interval == 0;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected int currentValue(LocalDateTime dateTime) {
		return dateTime.getMinute();
	}

	@Override
	protected int parseValue(LocalDateTime dateTime, String value) {
		return parseMinute(value);
	}

	/**
	 * @param value raw minute value (0-59).
	 *
	 * @return parsed value
	 *
	 * @throws IllegalArgumentException if minute is invalid
	 */
	private int parseMinute(String value) {
		int min;
		try {
			// Non-numeric input is rethrown as IllegalArgumentException, which the CronPattern
			// constructor lets propagate.
			min = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid minute: \"" + value + "\"");
		}

		// Rejects values outside 0 to 59; for example, "60" or "-1-5" cannot pass this check.
		if (min < 0 || min > 59) {
			throw new IllegalArgumentException("invalid minute: \"" + value + "\"");
		}
		return min;
	}

}
