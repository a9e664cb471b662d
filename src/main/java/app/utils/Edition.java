package app.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

/**
 * The editions of the application, from the free Core edition up to Enterprise. The declaration
 * order is the order of value: a later edition holds every feature of an earlier one.
 */
public enum Edition {
	CORE("Core"),
	PRO("Pro"),
	ENTERPRISE("Enterprise");

	private final String label;

	Edition(String label) {
		this.label = label;
	}

	/**
	 * The application name followed by the edition, e.g. "Dataforge Enterprise".
	 */
	public String getFullAppName() {
		return AppInfo.getName() + " " + label;
	}

	/**
	 * True when this edition holds the features of the given one.
	 */
	public boolean includes(Edition other) {
		return compareTo(other) >= 0;
	}

	public static Optional<Edition> getMostValueableOf(Collection<Edition> editions) {
		return editions.stream().max(Comparator.naturalOrder());
	}

	@Override
	public String toString() {
		return label;
	}
}
