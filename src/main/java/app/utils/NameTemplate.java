package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Database and collection names as parts of file names (the characters that operating systems
 * reserve in file names are replaced), and the names MongoDB does not allow.
 */
public final class NameTemplate {

	private static final String RESERVED_CHARACTERS = "<>:\"/\\|?*";
	private static final String INVALID_DATABASE_CHARACTERS = "/\\. \"$*<>:|?";
	private static final int MAX_DATABASE_NAME_LENGTH = 64;
	private static final int MAX_NAMESPACE_LENGTH = 255;

	private NameTemplate() {
	}

	/**
	 * The characters that may not be part of a file name, separated by spaces.
	 */
	public static String getReservedCharacters() {
		StringBuilder result = new StringBuilder();
		for (char c : RESERVED_CHARACTERS.toCharArray()) {
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(c);
		}
		return result.toString();
	}

	public static boolean containsReservedCharacters(String text) {
		for (char c : text.toCharArray()) {
			if (isReserved(c)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isReserved(char c) {
		return RESERVED_CHARACTERS.indexOf(c) >= 0 || c < ' ';
	}

	/**
	 * The name with each reserved character replaced by the replacement (which may be empty).
	 */
	public static String apply(String name, String replacement) {
		StringBuilder result = new StringBuilder();
		for (char c : name.toCharArray()) {
			if (isReserved(c)) {
				result.append(replacement == null ? "" : replacement);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * The name as one segment of a path: see {@link #apply(String, String)}.
	 */
	public static String formatPathSegment(String name, String replacement) {
		return apply(name, replacement);
	}

	/**
	 * What is wrong with the name as a database name; empty when it is a valid one.
	 */
	public static List<String> invalidDatabaseNames(String name) {
		List<String> problems = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			problems.add("The database name is empty");
			return problems;
		}
		for (char c : name.toCharArray()) {
			if (INVALID_DATABASE_CHARACTERS.indexOf(c) >= 0 || c == 0) {
				problems.add(name + ": a database name cannot contain '" + c + "'");
			}
		}
		if (name.length() >= MAX_DATABASE_NAME_LENGTH) {
			problems.add(name + ": a database name must be shorter than " + MAX_DATABASE_NAME_LENGTH + " characters");
		}
		return problems;
	}

	/**
	 * What is wrong with the name as a collection name; empty when it is a valid one.
	 */
	public static List<String> invalidCollectionNames(String name) {
		List<String> problems = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			problems.add("The collection name is empty");
			return problems;
		}
		if (name.indexOf('$') >= 0) {
			problems.add(name + ": a collection name cannot contain '$'");
		}
		if (name.indexOf(0) >= 0) {
			problems.add(name + ": a collection name cannot contain the null character");
		}
		if (name.startsWith("system.")) {
			problems.add(name + ": a collection name cannot start with 'system.'");
		}
		return problems;
	}

	/**
	 * What is wrong with the namespace "database.collection" as a whole; empty when nothing is.
	 */
	public static String combinedNameError(String database, String collection) {
		String namespace = database + "." + collection;
		if (namespace.length() > MAX_NAMESPACE_LENGTH) {
			return namespace + ": the namespace is longer than " + MAX_NAMESPACE_LENGTH + " characters";
		}
		return "";
	}
}
