/*
 * Holds a find on one collection, with filter, projection, sort, skip and limit, and runs, counts
 * and explains it for the result views. Its state comes either from JSON text through the setters,
 * where parse turns blank text into null and tags parse errors with the box they came from, or
 * from a parsed shell chain through create with a QueryBuilder. execute folds a view's paging
 * offset and page size into the query's own skip and limit, while getSize and explain use the
 * query's skip and limit alone. Running, counting and explaining go through the connection, so one
 * must be set before any of them.
 */
package t3.utils.query.model;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.Cursor;
import com.mongodb.DBCursor;
import com.mongodb.ExplainVerbosity;

import org.bson.BSONObject;

import app.utils.StringUtils3;
import t3.utils.bson2.JsonParser2;
import t3.utils.connman.Connection3;
import t3.utils.explain.ExplainResult;
import t3.utils.json.JsonParseException;

/**
 * A find query on a collection: filter, projection, sort, skip and limit, as the collection tab's
 * query boxes or a pasted db.coll.find(...) chain give them.
 */
public class CollectionQuery extends CollectionSource {
	/**
	 * The filter as typed, kept apart from the parsed query so that toString and getQueryString
	 * show the user's own text.
	 */
	private String queryString = "{}";
	private BasicDBObject query = new BasicDBObject();
	private BasicDBObject projection;
	private BasicDBObject sort;
	/**
	 * Zero means no skip and no limit; the setters clamp negative values to 0.
	 */
	private int skip;
	private int limit;

	protected CollectionQuery(Connection3 connection, String databaseName, String collectionName) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public static CollectionQuery create(Connection3 connection, String databaseName, String collectionName) {
		return new CollectionQuery(connection, databaseName, collectionName);
	}

	public static CollectionQuery forCollection(Connection3 connection, String databaseName, String collectionName) {
		return create(connection, databaseName, collectionName);
	}

	public static CollectionQuery forConnection(Connection3 connection, String databaseName, String collectionName) {
		return create(connection, databaseName, collectionName);
	}

	public static CollectionQuery forNamespace(String databaseName, String collectionName) {
		return create(null, databaseName, collectionName);
	}

	/**
	 * The query of a parsed find chain: find(filter, projection), then projection, sort, skip and
	 * limit calls in their order.
	 */
	public static CollectionQuery create(String databaseName, String collectionName, QueryBuilder builder) {
		CollectionQuery result = create(null, databaseName, collectionName);
		// Calls are applied in order, and a later one overwrites an earlier one: find(a,
		// p1).projection(p2) ends with projection p2. Unknown names and arguments of the wrong
		// type change nothing.
		for (MethodCall call : builder.getCalls()) {
			Object[] args = call.getArguments();
			switch (call.getName()) {
			case "find":
				if (args.length > 0 && args[0] instanceof BSONObject) {
					result.query = toDbObject(args[0]);
					// From a parsed chain, the query string is the filter written back out as
					// JSON, not the text as typed.
					result.queryString = result.query.toJson();
				}
				if (args.length > 1 && args[1] instanceof BSONObject) {
					result.projection = toDbObject(args[1]);
				}
				break;
			case "projection":
				if (args.length > 0 && args[0] instanceof BSONObject) {
					result.projection = toDbObject(args[0]);
				}
				break;
			case "sort":
				if (args.length > 0 && args[0] instanceof BSONObject) {
					result.sort = toDbObject(args[0]);
				}
				break;
			case "skip":
				if (args.length > 0 && args[0] instanceof Number) {
					// Values from a chain are taken as given, without the clamping that setSkip
					// and setLimit apply.
					result.skip = ((Number) args[0]).intValue();
				}
				break;
			case "limit":
				if (args.length > 0 && args[0] instanceof Number) {
					result.limit = ((Number) args[0]).intValue();
				}
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * A shallow copy of the top-level entries; every caller has already checked that the value is
	 * a BSONObject.
	 */
	private static BasicDBObject toDbObject(Object value) {
		BasicDBObject result = new BasicDBObject();
		result.putAll((BSONObject) value);
		return result;
	}

	private static BasicDBObject parse(String text, JsonParseException.Part part) throws JsonParseException {
		if (StringUtils3.isBlank(text)) {
			return null;
		}
		try {
			return new JsonParser2().parse(text);
		} catch (JsonParseException e) {
			// Tags the error with its part (query, projection or sort), so the message can point
			// at the right box.
			throw e.inPart(part);
		}
	}

	/** Sets the filter and projection from their JSON text; blank text means none. */
	public CollectionQuery withQuery(String queryText, String projectionText) throws JsonParseException {
		setQuery(queryText, projectionText);
		return this;
	}

	public void setQuery(String queryText, String projectionText) throws JsonParseException {
		// The query is parsed first. If it fails, nothing changes; if only the projection fails,
		// the new filter and text are already set and the old projection stays.
		BasicDBObject parsed = parse(queryText, JsonParseException.Part.QUERY);
		this.query = parsed == null ? new BasicDBObject() : parsed;
		this.queryString = StringUtils3.isBlank(queryText) ? "{}" : queryText;
		this.projection = parse(projectionText, JsonParseException.Part.PROJECTION);
	}

	public CollectionQuery withSort(String sortText) throws JsonParseException {
		setSort(sortText);
		return this;
	}

	public CollectionQuery withSort(BasicDBObject sort) {
		this.sort = sort;
		return this;
	}

	public void setSort(String sortText) throws JsonParseException {
		this.sort = parse(sortText, JsonParseException.Part.SORT);
	}

	public CollectionQuery withSkip(int skip) {
		setSkip(skip);
		return this;
	}

	public void setSkip(int skip) {
		this.skip = Math.max(0, skip);
	}

	public CollectionQuery withLimit(int limit) {
		setLimit(limit);
		return this;
	}

	public void setLimit(int limit) {
		this.limit = Math.max(0, limit);
	}

	/** The filter as it was written. */
	public String getQueryString() {
		return queryString;
	}

	@Override
	public BasicDBObject getQuery() {
		return query;
	}

	@Override
	public BasicDBObject getProjection() {
		return projection;
	}

	@Override
	public BasicDBObject getSort() {
		return sort;
	}

	@Override
	public int getSkip() {
		return skip;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	public boolean hasProjection() {
		return projection != null && !projection.isEmpty();
	}

	public boolean hasSort() {
		return sort != null && !sort.isEmpty();
	}

	/** Projected documents are partial, so they are not written back. */
	@Override
	public boolean isReadOnly() {
		return hasProjection();
	}

	@Override
	public boolean isQueryBacked() {
		return true;
	}

	/** The filter as JSON. */
	public String toJson() {
		return query.toJson();
	}

	@Override
	protected Cursor execute(int offset, int count) {
		DBCursor cursor = collection().find(query, projection);
		if (hasSort()) {
			cursor = cursor.sort(sort);
		}
		// The view's offset adds to the query's skip, and the query's limit shrinks by it. With
		// skip 5, limit 20, offset 15 and count 10, the cursor skips 20 documents, 5 are left, and
		// min(10, 5) = 5 are read.
		int start = skip + Math.max(0, offset);
		if (start > 0) {
			cursor = cursor.skip(start);
		}
		int max = count;
		if (limit > 0) {
			int left = limit - Math.max(0, offset);
			// Paging past the query's limit, such as offset 20 with limit 20, returns the empty
			// cursor; the find cursor already opened is closed first.
			if (left <= 0) {
				cursor.close();
				return EMPTY;
			}
			max = max > 0 ? Math.min(max, left) : left;
		}
		// A count of 0 with no query limit leaves the cursor unbounded.
		return max > 0 ? cursor.limit(max) : cursor;
	}

	@Override
	public long getSize() {
		// The server counts every match of the filter, and skip and limit are applied here: 100
		// matches with skip 30 and limit 50 give min(70, 50) = 50, and skip 120 gives 0.
		long count = collection().count(query);
		long size = Math.max(0, count - skip);
		return limit > 0 ? Math.min(size, limit) : size;
	}

	@Override
	public ExplainResult explain(ExplainVerbosity verbosity) {
		// Builds the find command from the same parts as execute, adding each option only when
		// set, and wraps it in an explain command with the verbosity's name; the view's paging
		// offset plays no part.
		BasicDBObject find = new BasicDBObject("find", collectionName).append("filter", query);
		if (hasProjection()) {
			find.append("projection", projection);
		}
		if (hasSort()) {
			find.append("sort", sort);
		}
		if (skip > 0) {
			find.append("skip", skip);
		}
		if (limit > 0) {
			find.append("limit", limit);
		}
		CommandResult result = connection.getDB(databaseName)
				.command(new BasicDBObject("explain", find).append("verbosity", ExplainResult.verbosityName(verbosity)));
		return ExplainResult.of(result);
	}

	@Override
	public String toString() {
		return databaseName + "." + collectionName + ".find(" + queryString + ")";
	}
}
