package app.task;

import java.time.LocalDateTime;

/**
 * The day-of-month field of a recurring schedule: days 1 to 31 and "Last", the last day of the
 * month of the date checked. A day that the month lacks, such as 31 in April, never matches.
 */
public class DayOfMonthPattern extends CronPattern {

	public static final String LAST = "Last";

	public DayOfMonthPattern(String pattern) {
		super(pattern);
	}

	@Override
	protected int currentValue(LocalDateTime dateTime) {
		return dateTime.getDayOfMonth();
	}

	/**
	 * @throws IllegalArgumentException if the day is not 1-31 or "Last"
	 */
	@Override
	protected int parseValue(LocalDateTime dateTime, String value) {
		if (LAST.equals(value)) {
			return dateTime.toLocalDate().lengthOfMonth();
		}
		int day;
		try {
			day = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid day of month: \"" + value + "\"");
		}
		if (day < 1 || day > 31) {
			throw new IllegalArgumentException("invalid day of month: \"" + value + "\"");
		}
		return day;
	}

}
