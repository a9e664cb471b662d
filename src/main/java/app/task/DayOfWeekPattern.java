package app.task;

import java.time.LocalDateTime;

/**
 * The weekday field of a recurring schedule: 1 (Monday) to 7 (Sunday).
 */
public class DayOfWeekPattern extends CronPattern {

	public DayOfWeekPattern(String pattern) {
		super(pattern);
	}

	@Override
	protected int currentValue(LocalDateTime dateTime) {
		return dateTime.getDayOfWeek().getValue();
	}

	/**
	 * @throws IllegalArgumentException if the weekday is not 1-7
	 */
	@Override
	protected int parseValue(LocalDateTime dateTime, String value) {
		int day;
		try {
			day = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid day of week: \"" + value + "\"");
		}
		if (day < 1 || day > 7) {
			throw new IllegalArgumentException("invalid day of week: \"" + value + "\"");
		}
		return day;
	}

}
