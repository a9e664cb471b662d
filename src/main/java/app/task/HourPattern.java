/*
 * Implements the hour field of a cron pattern on top of CronPattern. Values are parsed as integers
 * from 0 to 23, and a "/n" step is measured from the range start, wrapping at 24.
 */
package app.task;

import java.time.LocalDateTime;
import java.util.function.Predicate;

public class HourPattern extends CronPattern {

	public HourPattern(String pattern) {
		super(pattern);
	}

	@Override
	public Predicate<LocalDateTime> stepPredicate(String fromStr, String intervalStr) {
		int from = (fromStr != null) ? parseHour(fromStr) : 0;
		int interval = Integer.valueOf(intervalStr);
		return dateTime -> (24 + currentValue(dateTime) - from) % 24 % interval == 0;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected int currentValue(LocalDateTime dateTime) {
		return dateTime.getHour();
	}

	@Override
	protected int parseValue(LocalDateTime dateTime, String value) {
		return parseHour(value);
	}

	/**
	 * @param value raw hour value (0-23).
	 *
	 * @return parsed value
	 *
	 * @throws IllegalArgumentException if hour is invalid
	 */
	private int parseHour(String value) {
		int hr;
		try {
			// Non-numeric text such as a name fails here and is rethrown as
			// IllegalArgumentException.
			hr = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid hour: \"" + value + "\"");
		}

		// Rejects values outside 0 to 23, so a range like "5-30" fails when the constructor first
		// tests it.
		if (hr < 0 || hr > 23) {
			throw new IllegalArgumentException("invalid hour: \"" + value + "\"");
		}
		return hr;
	}

}
