package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Small functional helpers: a consumer that does nothing, filtering by type, finding a cause of a
 * given type in an exception chain, and the test-mode switch.
 */
public final class Consumers {

	/** System property that puts the application in test mode (separate data folders). */
	public static final String TEST_MODE_PROPERTY = "t3.testMode";

	private Consumers() {
	}

	public static <T> Consumer<T> noOp() {
		return value -> {
		};
	}

	/** The elements of items that are instances of type, in their order. */
	public static <T> List<T> ofType(Collection<?> items, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (items != null) {
			for (Object item : items) {
				if (type.isInstance(item)) {
					result.add(type.cast(item));
				}
			}
		}
		return result;
	}

	/** The first throwable in the cause chain of error (itself included) that is a type, else null. */
	public static <T extends Throwable> T findCause(Throwable error, Class<T> type) {
		Throwable current = error;
		while (current != null) {
			if (type.isInstance(current)) {
				return type.cast(current);
			}
			if (current.getCause() == current) {
				break;
			}
			current = current.getCause();
		}
		return null;
	}

	/** True when the system property t3.testMode is "true". */
	public static boolean isTestMode() {
		return Boolean.getBoolean(TEST_MODE_PROPERTY);
	}
}
