/*
 * Holds one query's result: its document list, source collection, connection, timing, paging
 * values and bookkeeping for the view that shows it. Getters that pass through to the source
 * return an empty string, null or false when there is no source. The JSON text of the query,
 * projection and sort is built once from the source at construction and not rebuilt later. The
 * view tags a model with setQueryId and checks it with belongsTo to spot stale results, and counts
 * pending items with the remaining counter set up by setInitialCount.
 */
package app.utils;

import com.mongodb.BasicDBObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import t3.utils.query.model.CollectionSource;
import t3.utils.bsonjson.CanonicalJsonFormatter;
import t3.utils.connman.Connection3;
import app.utils.docsview.FetchJob;
import t3.utils.document.DocumentList;
import t3.utils.document.Document2;

public class QueryResultModel {

	 /**
	  * Each model gets its own new list, to which the add methods append.
	  */
	 protected DocumentList resultSet = DocumentList.create("query result");
	 protected Connection3 connection = null;
	 protected CollectionSource collection;
	 protected Duration duration = null;
	 protected Object context = null;
	 private String queryText = "";
	 private String projectionText = "";
	 private String sortText = "";
	 protected int offset = 0;
	private int initialCount = 0;
	private int remaining = 0;
	private FetchJob selection = null;
	/**
	 * Sentinel for an unset query id; belongsTo(NONE) is true until setQueryId is called.
	 */
	public static final int NONE = -1;
	protected boolean locked = false;
	/** The run of the view that asked for this result; a later run makes it stale. */
	private int queryId = NONE;
	/** Shown limit and skip of the result documents (0 limit: all). */
	private int limit = 0;
	private int skip = 0;
	/** Documents shown after the result set, which are not part of it (as the expired operations). */
	private List<Object> extraDocuments = new ArrayList<>();

	public void setQueryId(int queryId) {
		this.queryId = queryId;
	}

	public boolean belongsTo(int queryId) {
		return this.queryId == queryId;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public List<Object> getExtraDocuments() {
		return extraDocuments;
	}

	/**
	 * The list is stored as given, so later changes made by the caller show through here.
	 */
	public void setExtraDocuments(List<Object> extraDocuments) {
		this.extraDocuments = extraDocuments;
	}
	
	public String getFormattedDuration() {
		return Durations.format(duration);
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	public String getDatabase() {
		return collection != null ? collection.getDatabaseName() : "";
	}

	public String getCollection() {
		return collection != null ? collection.getCollectionName() : "";
	}

	public BasicDBObject getQuery() {
		return collection != null ? collection.getQuery() : null;
	}

	public BasicDBObject getProjection() {
		return collection != null ? collection.getProjection() : null;
	}

	public BasicDBObject getSort() {
		return collection != null ? collection.getSort() : null;
	}

	public String getQueryText() {
		return queryText;
	}

	public String getProjectionText() {
		return projectionText;
	}

	public String getSortText() {
		return sortText;
	}

	public boolean isReadOnly() {
		return collection != null ? collection.isReadOnly() : false;
	}

	public void addDocument(Document2 doc) {
		resultSet.add(doc);
	}

	public void addDocuments(Collection col) {
		resultSet.addAll(col);
	}

	public DocumentList getResultSet() {
		return resultSet;
	}

	/**
	 * Gives an empty string when there is no connection or it has no user.
	 */
	public String getUserName() {
		String username = "";
		if(connection != null && connection.getUser() != null) {
			username = connection.getUser().getName();
		}
		return username;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public CollectionSource getSource() {
		return collection;
	}

	public Connection3 getConnection() {
		return connection;
	}

	public void setConnection(Connection3 c) {
		this.connection = c;
	}
	
	public int getInitialCount() {
		return initialCount;
	}

	/**
	 * Resets remaining to the new count; for example setInitialCount(10) followed by two
	 * decrements leaves remaining at 8 and initialCount at 10. The counters have no bounds.
	 */
	public void setInitialCount(int count) {
		this.initialCount = count;
		remaining = count;
	}
	
	public int getRemaining() {
		return remaining;
	}
	
	public void decrementRemaining() {
		--remaining;
	}
	
	public void incrementRemaining() {
		++remaining;
	}

	/**
	 * Two nulls match; otherwise the match depends on the given job's equals, against the stored
	 * selection.
	 */
	public boolean matchesSelection(FetchJob e) {
		return (e == null && selection == null) || (e != null && e.equals(selection));
	}

	public void setSelection(FetchJob item) {
		this.selection = item;
	}

	public boolean isEditable() {
		return collection != null ? collection.isEditable() : false;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Locking is one-way here; this class has no method to unlock.
	 */
	public void lock() {
		locked = true;
	}
	
	/**
	 * Refreshes the source only and does nothing without one; the cached query, projection and
	 * sort texts stay as built.
	 */
	public void refresh() {
		if(collection != null) collection.refresh();
	}
	
	/**
	 * A model without a source keeps empty texts and empty pass-through values.
	 */
	public QueryResultModel() {
		this(null);
	}

	public QueryResultModel(CollectionSource source) {
		bindSource(source);
	}

	private void bindSource(CollectionSource src) {
		// The source is stored even when null, so the pass-through getters see the same value.
		this.collection = src;
		if(src == null) return; // bail
		// bind text
		JsonFormatter jfm = new CanonicalJsonFormatter();
		BasicDBObject query = src.getQuery();
		if(query != null) {
			queryText = jfm.formatDefault(query).text;
		}
		BasicDBObject projection = src.getProjection();
		if(projection != null) {
			projectionText = jfm.formatDefault(projection).text;
		}
		BasicDBObject sort = src.getSort();
		if(sort != null) {
			sortText = jfm.formatDefault(sort).text;
		}
	}
}
