package app.utils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Small text helpers.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/** Whether the text is null, empty or only whitespace. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** The first {@code max} items of the list, as text, joined with the separator. */
	public static String join(String separator, List<?> items, int max) {
		return items.stream().limit(max).map(String::valueOf).collect(Collectors.joining(separator));
	}
}
