package app.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.mongodb.BasicDBObject;

/**
 * The filter of the current operations view, as the fields of a currentOp command: all
 * operations (system and idle ones too), or those of a database or collection, running for at
 * least a number of seconds, of the operation types included.
 */
public class CurrentOpFilter {

	/** The operation types that the view offers as filters. */
	private static final List<String> OPERATION_TYPES = List.of("none", "update", "insert", "query", "getmore", "remove",
			"killcursors");

	private boolean all;
	private String database;
	private String collection;
	private int slowThreshold = -1;
	private final Set<String> included = new LinkedHashSet<>();

	public void setAll(boolean all) {
		this.all = all;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	/** Only operations running for at least that many seconds. */
	public void setSlowThreshold(int seconds) {
		this.slowThreshold = seconds;
	}

	public void includeNone() {
		included.add("none");
	}

	public void includeUpdate() {
		included.add("update");
	}

	public void includeInsert() {
		included.add("insert");
	}

	public void includeQuery() {
		included.add("query");
	}

	public void includeGetMore() {
		included.add("getmore");
	}

	public void includeRemove() {
		included.add("remove");
	}

	public void includeKillCursors() {
		included.add("killcursors");
	}

	/**
	 * The fields to add to the currentOp command. The types that are not included are left out;
	 * operations of other types (commands) always show.
	 */
	public Map<String, Object> toDocument() {
		BasicDBObject document = new BasicDBObject();
		if (all) {
			document.append("$all", true);
			return document;
		}
		if (database != null) {
			if (collection != null) {
				document.append("ns", database + "." + collection);
			} else {
				document.append("ns", Pattern.compile("^" + Pattern.quote(database + ".")));
			}
		}
		if (slowThreshold >= 0) {
			document.append("secs_running", new BasicDBObject("$gte", slowThreshold));
		}
		List<String> excluded = new ArrayList<>(OPERATION_TYPES);
		excluded.removeAll(included);
		if (!excluded.isEmpty()) {
			document.append("op", new BasicDBObject("$nin", excluded));
		}
		return document;
	}
}
