package t3.utils.bson.sql;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.List;

import t3.utils.connman.Connection3;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;
import t3.utils.query.model.MethodCall;
import t3.utils.query.model.QueryBuilder;

/**
 * One SELECT statement of an SQL script and the MongoDB query it stands for: a find (filter,
 * projection, sort, skip, limit) or, for aggregates, GROUP BY and aliases, an aggregation pipeline.
 */
public class Statement {
	private final String text;
	private final int start;
	private final int end;
	private final String collectionName;
	private final BasicDBObject filter;
	private final BasicDBObject projection;
	private final BasicDBObject sort;
	private final int skip;
	private final int limit;
	private final List<DBObject> pipeline;

	Statement(String text, int start, int end, String collectionName, BasicDBObject filter, BasicDBObject projection,
			BasicDBObject sort, int skip, int limit, List<DBObject> pipeline) {
		this.text = text;
		this.start = start;
		this.end = end;
		this.collectionName = collectionName;
		this.filter = filter;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
		this.pipeline = pipeline;
	}

	/** The SQL text of the statement. */
	public String getText() {
		return text;
	}

	/** The offset of the statement's first character in the script. */
	public int getStart() {
		return start;
	}

	/** The offset just past the statement's end in the script, its semicolon included. */
	public int getEnd() {
		return end;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** Whether the statement runs as an aggregation rather than a find. */
	public boolean isAggregate() {
		return pipeline != null;
	}

	/**
	 * The query of this statement on the collection of the given database and connection (which may
	 * be null while the query is only shown).
	 */
	public CollectionSource toSource(Connection3 connection, String databaseName) {
		QueryBuilder builder = new QueryBuilder();
		CollectionSource source;
		if (pipeline != null) {
			builder.add(0, new MethodCall("aggregate", new Object[] { pipeline }));
			source = AggregateQuery.create(databaseName, collectionName, builder);
		} else {
			List<MethodCall> calls = builder.getCalls();
			builder.add(calls.size(), new MethodCall("find", new Object[] { filter, projection }));
			if (sort != null) {
				builder.add(calls.size(), new MethodCall("sort", new Object[] { sort }));
			}
			if (skip > 0) {
				builder.add(calls.size(), new MethodCall("skip", new Object[] { skip }));
			}
			if (limit > 0) {
				builder.add(calls.size(), new MethodCall("limit", new Object[] { limit }));
			}
			source = CollectionQuery.create(databaseName, collectionName, builder);
		}
		source.setConnection(connection);
		return source;
	}

	@Override
	public String toString() {
		return text;
	}
}
