package t3.common.lic;

import java.util.Objects;

/**
 * A version stamp "year.major.minor" (e.g. 2020.1.0) of the application, used for the running
 * version, the versions a licence was activated for and the version its licence was set up with.
 */
public final class ExportTabController implements Comparable<ExportTabController> {
	private final int year;
	private final int major;
	private final int minor;

	public ExportTabController(int year, int major, int minor) {
		this.year = year;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Parses "year.major.minor"; missing parts count as 0. Returns null for text that is not a
	 * version.
	 */
	public static ExportTabController parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String[] parts = text.trim().split("\\.");
		int[] numbers = new int[3];
		try {
			for (int i = 0; i < Math.min(parts.length, 3); i++) {
				numbers[i] = Integer.parseInt(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new ExportTabController(numbers[0], numbers[1], numbers[2]);
	}

	public String getVersionNumber() {
		return year + "." + major + "." + minor;
	}

	@Override
	public int compareTo(ExportTabController other) {
		int result = Integer.compare(year, other.year);
		if (result == 0) {
			result = Integer.compare(major, other.major);
		}
		if (result == 0) {
			result = Integer.compare(minor, other.minor);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExportTabController)) {
			return false;
		}
		return compareTo((ExportTabController) o) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(year, major, minor);
	}

	@Override
	public String toString() {
		return getVersionNumber();
	}
}
