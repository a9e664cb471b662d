package t3.common.lic;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Brings a pasted licence key into one form: trimmed lines, "\n" line ends and no blank lines.
 */
public final class LicenseKeyUtils {
	private LicenseKeyUtils() {
	}

	public static String normalize(String key) {
		if (key == null) {
			return "";
		}
		return Arrays.stream(key.split("\\r?\\n|\\r"))
				.map(String::trim)
				.filter(line -> !line.isEmpty())
				.collect(Collectors.joining("\n"));
	}
}
