/*
 * Keeps an ordered list of command-line arguments and answers questions about them by matching
 * each argument's flag string exactly. Callers read the export target from it: archive,
 * collection, database or whole server. They also read argument values and check the
 * restore-option rules in isValid. The collection constructor wraps each incoming argument in a
 * new CliArgument, while addAll, addArgument and add append the given objects as they are. toMap
 * and fromMap turn the list into a map and back through the "options" key, and equals and hashCode
 * compare the lists element by element in order.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import t3.mongo.shell.ExportOption;
import app.utils.CliArgument;

public class ArgumentList {
	
	protected final List<CliArgument> arguments;
	
	public ArgumentList(Collection<CliArgument> args) {
		arguments = new ArrayList<>();
		// A null collection is allowed and yields an empty list rather than an exception.
		if (args == null) return;
		for (CliArgument a: args) {
			arguments.add(new CliArgument(a));
		}
	}

	public ArgumentList() {
		this(new ArrayList<>());
	}
	
	/**
	 * Returns a new list, so adding to or removing from the result leaves this object unchanged;
	 * the CliArgument elements themselves are shared.
	 */
	public List<CliArgument> toList() {
		return new ArrayList<>(arguments);
	}

	public void addAll(Collection<CliArgument> args) {
		arguments.addAll(args);
	}

	public void addArgument(CliArgument a) {
		arguments.add(a);
	}
	
	public boolean isArchive() {
		return hasFlag("--archive");
	}
	
	public boolean isCollection() {
		return hasFlag("--collection");
	}
	
	/**
	 * A --collection flag overrides --db here: with both "--db" and "--collection" present,
	 * isDatabase is false and isCollection is true.
	 */
	public boolean isDatabase() {
		return hasFlag("--db") && !isCollection();
	}
	
	/**
	 * Only --db decides this, so an argument list holding only "--collection" still counts as a
	 * server export.
	 */
	public boolean isServer() {
		return !hasFlag("--db");
	}
	
	public String getCollection() {
		return getArgumentValue("--collection").orElse(null);
	}
	
	public String getDatabase() {
		return getArgumentValue("--db").orElse(null);
	}
	
	public boolean isStopOnError() {
		return hasFlag("--stopOnError");
	}

	protected boolean hasFlag(String flag) {
		// Only the flag is compared, never the value, and the match is exact and case-sensitive.
		return arguments.stream().map(CliArgument::getFlag).anyMatch(flag::equals);
	}

	private Optional<String> getArgumentValue(String arg) {
		return findArgument(arg).map(CliArgument::getArgument);
	}

	public Optional<CliArgument> findArgument(String arg) {
		// When a flag occurs more than once, the first occurrence in list order wins.
		return arguments.stream().filter(a -> arg.equals(a.getFlag())).findFirst();
	}
	
	public Optional<CliArgument> findArgumentByOption(ExportOption opt) {
		return findArgument(opt.getFlag());
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ArgumentList) {
			return Objects.equals(arguments, ((ArgumentList)o).arguments);
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(arguments);
	}
	
	public Map toMap() {
		Map m = new HashMap();
		m.put("version", "1.0");
		// The live internal list goes into the map, so changes through the map show up in this
		// object.
		m.put("options", arguments);
		return m;
	}
	
	public static ArgumentList fromMap(Map m) {
		// A map without "options" gives null, which the constructor turns into an empty list.
		List<CliArgument> a = (List<CliArgument>)m.get("options");
		return new ArgumentList(a);
	}

	public void add(CliArgument a) {
		addArgument(a);
	}

	public List<CliArgument> getArguments() {
		return toList();
	}

	/**
	 * The rules of the restore options: --restoreDbUsersAndRoles and --oplogReplay exclude each
	 * other, and --oplogLimit needs --oplogReplay.
	 */
	public boolean isValid() {
		if (hasFlag("--restoreDbUsersAndRoles") && hasFlag("--oplogReplay")) {
			return false;
		}
		// For example, "--oplogLimit" alone gives false, "--oplogLimit" with "--oplogReplay" gives
		// true, and a list with none of these flags gives true.
		return !hasFlag("--oplogLimit") || hasFlag("--oplogReplay");
	}
}
