/*
 * Declares the operations the UI calls for connections, documents, collections, indexes, queries
 * and scripts; it extends SearchHost and redeclares its loadDocument. Connections are reached
 * either as Connection3 objects or by UUID, and the fetch, open and close variants return a raw
 * Guava ListenableFuture. Query, count and script calls take the same target of connection,
 * database and collection plus a QueryHost, and come as sync and async pairs. All six execute
 * methods return a boolean.
 */
package t3.dataman.ui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.dataman.collections.add.CollectionOptions;
import app.utils.StageTuple;
import t3.utils.index.IndexInfo;
import t3.utils.storedfunc.FunctionRepositoryApi;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.Listener2;
import t3.utils.network.ProxyProtocol;
import t3.utils.connman.SessionManager;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.exec.QueryHost;
import t3.utils.exec.ResultFilter;
import t3.utils.exec.ScriptOperation;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DocumentNode;
import t3.utils.mongousers.MongoUserManager;
import t3.utils.stats.StatsCache;
import t3.utils.collectionview.SearchHost;
import t3.utils.json.JsonParseException;

public interface QueryService extends SearchHost {
	Connection3 getDefaultConnection();
	Connection3 findConnection(UUID connectionId);
	/**
	 * The async variants key fetch and close by connection UUID, but open by Connection2 spec,
	 * because an unopened connection has no Connection3 yet.
	 */
	ListenableFuture fetchAsync(UUID connectionId);
	Connection3 getConnection(UUID connectionId);
	Connection3 openConnection(Connection2 connectionSpec);
	ListenableFuture closeAsync(UUID connectionId);
	ListenableFuture openAsync(Connection2 connectionSpec);
	/**
	 * Applies a listener and a proxy protocol to a connection spec rather than to an open
	 * connection.
	 */
	void configureConnection(Connection2 connectionSpec, Listener2 st, ProxyProtocol proxyProto);
	void removeConnection(Connection3 conn);
	void putValue(Connection3 conn, Object obj);
	void disposeAll();
	void deleteItems(List nodes);
	void saveItems(List nodes);
	void exportItems(List nodes);
	void insertDocument(CollectionNode collectionNode);
	void updateDocument(DocumentNode updtDoc);
	/**
	 * The cluster-by-id flags come as separate ascending and descending booleans, and the
	 * collation arrives as a raw Optional parameter.
	 */
	void createCollection(DatabaseNode database, String collectionName, boolean capped, long sizeCap, int docLimit,
	boolean clusterByIdAsc, boolean clusterByIdDesc, String desc, CollectionOptions options, Optional Collation);
	void dropDatabase(DatabaseNode databaseNode);
	void refreshConnection(ConnectionNode connectionNode);
	void deleteDocuments(List documents);
	void insertDocuments(List rows);
	/**
	 * Index changes take a Function filter; save and option updates also report through a Consumer
	 * callback, while drop and list take only the filter.
	 */
	void saveIndex(Connection3 conn, String databaseName, String collectionName, IndexInfo index, boolean override,
	String desc, Function filter, Consumer callback);
	void dropIndex(Connection3 conn, String databaseName, String collectionName, String index, Function filter);
	void listIndexes(Connection3 conn, String databaseName, String collectionName, Function filter);
	void updateCollectionOptions(Connection3 conn, String databaseName,	String collectionName, CollectionOptions options, Consumer callback);
	@Override
	Document2 loadDocument(String json) throws JsonParseException;
	/**
	 * Names and types differ here: getSchemaCache returns a MongoUserManager and getIndexCache a
	 * FunctionRepositoryApi, so callers go by the returned type.
	 */
	MongoUserManager getSchemaCache();
	FunctionRepositoryApi getIndexCache();
	StatsCache getStatsCache();
	StageTuple resolveField(DocumentField field);
	/**
	 * skip and limit page the query, while resultLimit and the ResultFilter are passed on
	 * separately.
	 */
	boolean executeQuery(Connection3 connection, String dbName, String collectionName, QueryHost host, String query, int skip,
	int limit, ResultFilter filter, int resultLimit);
	boolean executeQueryAsync(Connection3 connection, String dbName, String collectionName, QueryHost host, String query, int skip,
	int limit, ResultFilter filter, int resultLimit);
	/**
	 * The flag variants take a sort query and a retainExcess switch in front of the same paging
	 * arguments.
	 */
	boolean executeQueryWithFlag(Connection3 connection, String dbName, String collectionName, QueryHost host, String sortQuery,
	boolean retainExcess, int skip, int limit, ResultFilter filter, int resultLimit);
	boolean executeQueryWithFlagAsync(Connection3 connection, String dbName, String collectionName, QueryHost host, String sortQuery,
	boolean retainExcess, int skip, int limit, ResultFilter filter, int resultLimit);
	boolean executeCount(Connection3 connection, String dbName, String collectionName, QueryHost host, String query, int skip,
	int limit, ResultFilter filter, int resultLimit);
	boolean executeCountAsync(Connection3 connection, String dbName, String collectionName, QueryHost host, String query,
	int skip, int limit, ResultFilter filter, int resultLimit);
	/**
	 * The import mode is passed as a free String, not an enum.
	 */
	void importDocuments(Connection3 targetConnection, String databaseName, String selectedCollection, QueryHost host,
	List targetDocuments, String importMode);
	void copyDocuments(Connection3 sourceConnection, String dbName, String collectionName, QueryHost host,
	List targetNodes);
	/**
	 * updateExisting and upsert are independent switches for the replacement.
	 */
	void replaceDocuments(Connection3 sourceConnection, String dbName, String collectionName, QueryHost host,
	List docsToReplace, boolean updateExisting, boolean upsert);
	void runScript(Connection3 sourceConnection, String dbName, String collectionName, QueryHost host, ScriptOperation op);
	/**
	 * The named variants add a selectorText; runScriptAsync returns a boolean, while
	 * runScriptWithNameAsync returns nothing.
	 */
	void runScriptWithName(Connection3 sourceConnection, String dbName, String collectionName, QueryHost host, ScriptOperation op,
	String selectorText);
	void runScriptWithNameAsync(Connection3 sourceConnection, String dbName, String collectionName, QueryHost host,
	ScriptOperation op, String selectorText);
	void selectNode(QueryHost host);
	boolean runScriptAsync(Connection3 sourceConnection, String dbName, String collectionName, QueryHost host,
	ScriptOperation op, String selectorText);
	void flushCaches();
	Collection listOpenCollections();
	SessionManager getSessionManager();
}
