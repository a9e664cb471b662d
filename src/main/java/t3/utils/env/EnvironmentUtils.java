package t3.utils.env;

import java.util.Optional;

/**
 * Reads settings of the process environment that child processes need.
 */
public final class EnvironmentUtils {
	private EnvironmentUtils() {
	}

	/**
	 * The macOS library search path DYLD_LIBRARY_PATH, when it is set.
	 */
	public static Optional<String> getDyldLibraryPath() {
		String value = System.getenv("DYLD_LIBRARY_PATH");
		return value == null || value.isEmpty() ? Optional.empty() : Optional.of(value);
	}
}
