package t3.utils.query.model;

import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ServerAddress;
import com.mongodb.ExplainVerbosity;

import java.util.NoSuchElementException;

import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection3;
import t3.utils.explain.ExplainResult;

/**
 * A query on one collection that the result views run and page through: a find (CollectionQuery)
 * or an aggregation (AggregateQuery). It keeps the cursor of its last run, so that more documents
 * can be read from it, and it can be explained and counted.
 */
public abstract class CollectionSource {
	protected Connection3 connection;
	protected String databaseName;
	protected String collectionName;
	private Cursor cursor;

	/** A cursor without documents, for a read past the end of the query's limit. */
	protected static final Cursor EMPTY = new Cursor() {
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public DBObject next() {
			throw new NoSuchElementException();
		}

		@Override
		public long getCursorId() {
			return 0;
		}

		@Override
		public ServerAddress getServerAddress() {
			return null;
		}

		@Override
		public void close() {
		}
	};

	public Connection3 getConnection() {
		return connection;
	}

	public void setConnection(Connection3 connection) {
		this.connection = connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/** The filter of the query; null when the source has none. */
	public BasicDBObject getQuery() {
		return null;
	}

	public BasicDBObject getFilter() {
		return getQuery();
	}

	public BasicDBObject getProjection() {
		return null;
	}

	public BasicDBObject getSort() {
		return null;
	}

	public int getSkip() {
		return 0;
	}

	public int getLimit() {
		return 0;
	}

	/** Whether its documents are partial (projected) or computed, so they cannot be written back. */
	public boolean isReadOnly() {
		return false;
	}

	public boolean isEditable() {
		return !isReadOnly();
	}

	/** Whether the documents come from a find filter that can be edited and run again. */
	public boolean isQueryBacked() {
		return false;
	}

	/** The collection this source reads, on its connection. */
	protected DBCollection collection() {
		return connection.getDB(databaseName).getCollection(collectionName);
	}

	/**
	 * Runs the query, reading from the given offset (added to the query's own skip) and at most
	 * limit documents (0: no limit beyond the query's own). The cursor stays open for more reads.
	 */
	public Cursor open(int offset, int limit) {
		close();
		cursor = execute(offset, limit);
		return cursor;
	}

	protected abstract Cursor execute(int offset, int limit);

	public boolean hasCursor() {
		return cursor != null;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/** Closes the cursor of the last run, if any. */
	public void close() {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (RuntimeException e) {
				Logger.debug(e, "Closing the cursor failed");
			}
			cursor = null;
		}
	}

	/** Forgets the last run, so the next read runs the query again. */
	public void refresh() {
		close();
	}

	/** The number of documents the query gives (skip and limit applied). */
	public abstract long getSize();

	/** The server's query plan for this query. */
	public abstract ExplainResult explain(ExplainVerbosity verbosity);
}
