package app.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One cron field, given as comma-separated parts that are ORed together. Each part is a value, a
 * from-to range or *, with an optional /step of 1-99, e.g. "0-30/10,45".
 */
public abstract class CronPattern {

	private static Pattern validationPattern = Pattern.compile(
			"^([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?(,([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?)*$");

	private static Pattern rangePattern = Pattern.compile(
			"^((?<from>[A-Za-z0-9]+)(\\-(?<to>[A-Za-z0-9]+))?|\\*)(/(?<interval>[1-9][0-9]?))?$");

	private final String pattern;
	private final List<Predicate<LocalDateTime>> predicates = new ArrayList<>();

	/**
	 * @param pattern Pattern
	 *
	 * @throws IllegalArgumentException if pattern is not valid
	 */
	protected CronPattern(String pattern) {
		this.pattern = pattern;

		// An empty pattern builds no predicates, so matches2 is always false for it.
		if (pattern.isEmpty()) return;
		if (!validationPattern.matcher(pattern).matches()) {
			throw new IllegalArgumentException("invalid pattern: \"" + pattern + "\"");
		}

		String[] parts = pattern.split(",");  // validate all predicates at this point
		for (String part : parts) {
			Predicate<LocalDateTime> predicate = toPredicate(part);
			// Evaluated once and the result discarded, so invalid values throw here rather than
			// when the schedule is checked.
			predicate.test(LocalDateTime.now());
			predicates.add(predicate);
		}
	}

	public String getPattern() {
		return pattern;
	}

	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Convert each comma-separated part into a {@code Predicate<LocalDateTime>}.
	 *
	 * @param part from the comma-separated equation list
	 *
	 * @return predicate
	 *
	 * @throws IllegalArgumentException if cannot parse pattern
	 */
	private Predicate<LocalDateTime> toPredicate(String part) {
		Matcher matcher = rangePattern.matcher(part);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("invalid range: \"" + part + "\"");
		}

		String from = matcher.group("from");
		String to = matcher.group("to");
		String interval = matcher.group("interval");

		Predicate<LocalDateTime> rangePredicate;
		if (from == null) {
			// * matches every value. With a step, the subclasses count the step from zero.
			rangePredicate = dateTime -> true;
		} else {
			rangePredicate = rangePredicate(from, to);
		}

		Predicate<LocalDateTime> stepPredicate;
		if (interval == null) {
			stepPredicate = dateTime -> true;
		} else {
			stepPredicate = stepPredicate(from, interval);
		}

		return dateTime -> rangePredicate.test(dateTime) && stepPredicate.test(dateTime);
	}

	protected Predicate<LocalDateTime> rangePredicate(String from, String to) {
		if (to == null) {
			return dateTime -> currentValue(dateTime) == parseValue(dateTime, from);
		}

		return dateTime -> {
			int current = currentValue(dateTime);
			int fromNum = parseValue(dateTime, from);
			int toNum = parseValue(dateTime, to);

			// A range with from greater than to wraps around, e.g. hours 22-2 match 22, 23, 0, 1
			// and 2.
			if (fromNum <= toNum) {
				return fromNum <= current && current <= toNum;
			} else {
				return fromNum <= current || current <= toNum;
			}
		};
	}

	/**
	 * Get a step predicate.
	 * This is only usable with component patterns such as minutes and hours.
	 *
	 * @param interval must be 1-99
	 *
	 * @return predicate
	 *
	 * @throws IllegalArgumentException if interval is invalid
	 */
	protected Predicate stepPredicate(String from, String interval) {
		// The base field rejects any /step part, which makes the constructor throw.
		throw new IllegalArgumentException("interval is not supported");
	}

	protected abstract int currentValue(LocalDateTime dateTime);

	protected abstract int parseValue(LocalDateTime dateTime, String value);

	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Determine if current date/time matches. Each comma-separated equation is
	 * treated as a logical OR condition.
	 *
	 * @param dateTime current date/time
	 *
	 * @return true if pattern matches
	 */
	public boolean matches2(LocalDateTime dateTime) {
		return predicates.stream().anyMatch(predicate -> predicate.test(dateTime));
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CronPattern that = (CronPattern) o;
		// Only the class and the raw text count, so "1,2" and "2,1" are unequal.
		return pattern.equals(that.pattern);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pattern);
	}

}
