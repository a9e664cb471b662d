package app.utils;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Features that only some editions hold. The free tier (Core, and no licence at all) holds none of
 * them; the trial grants all Enterprise features (see the row-limit dialog of SQL migration and
 * the licence dialogs), and each one names Enterprise as its enabling edition.
 */
public enum Feature {
	COMPARE_AND_SYNC("Data Compare & Sync"),
	ORACLE_DB("Oracle Database connections"),
	SYBASE_DB("Sybase Database connections"),
	SQL_IMPORT("SQL Import"),
	SQL_EXPORT("SQL Export"),
	SQL_MIGRATION("SQL Migration"),
	TASK_SCHEDULING("Task Scheduling"),
	QUERY_CODE_GENERATION_RUBY("Query Code Generation for Ruby");

	private final String title;
	private final Set<Edition> enablingEditions;

	Feature(String title) {
		this.title = title;
		this.enablingEditions = EnumSet.of(Edition.ENTERPRISE);
	}

	public String getTitle() {
		return title;
	}

	public Set<Edition> getEnablingEditions() {
		return enablingEditions;
	}

	/**
	 * True when one of the given editions holds this feature.
	 */
	public boolean isEnabledBy(Iterable<Edition> editions) {
		for (Edition edition : editions) {
			for (Edition enabling : enablingEditions) {
				if (edition.includes(enabling)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The full names of the enabling editions joined by the given word, e.g. "Dataforge Enterprise".
	 */
	public String getEnablingEditionsAsString(String conjunction) {
		return enablingEditions.stream()
				.map(Edition::getFullAppName)
				.collect(Collectors.joining(" " + conjunction + " "));
	}
}
