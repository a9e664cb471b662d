/*
 * Handles one database of the stub server on top of mongo-java-server's in-memory database, adding
 * views, collection options (capped, validator and others), writes to system.js and
 * admin.system.users / system.roles, and mapReduce. Commands it does not handle itself go to the
 * in-memory database. The two maps keep the options and the capped insertion order of each
 * collection; drop clears them and moveOptions carries them over a rename.
 */
package stubs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.CursorRegistry;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.InMemoryCursor;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.backend.aggregation.Aggregation;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.exception.NamespaceExistsException;
import de.bwaldvogel.mongo.oplog.Oplog;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB database, part of {@link MongoStubServer}: mongo-java-server's in-memory
 * database plus what the program needs and that library lacks: views (kept in system.views and
 * run over their source on find, count, distinct and aggregate; changed by collMod, removed by
 * drop), collection options (capped with size and max, validator, collation ...) reported by
 * listCollections and enforced on insert (validators: {@link StubJsonSchema}), the system collections in listCollections, writes to
 * system.js (and to admin.system.users / system.roles), and mapReduce ({@link StubMapReduce}).
 */
public class StubDatabase extends MemoryDatabase {

	private static final String VIEWS = "system.views";

	/** The system collections that listCollections names when they exist. */
	private static final List<String> SYSTEM_COLLECTIONS = List.of("system.js", VIEWS, "system.users", "system.roles",
			"system.version", "system.profile");

	/** Command fields that travel with every command and are no collection option. */
	private static final Set<String> PROTOCOL_FIELDS = Set.of("create", "lsid", "writeConcern", "txnNumber", "autocommit",
			"startTransaction", "comment", "apiVersion", "apiStrict", "apiDeprecationErrors", "autoIndexId");

	private final Map<String, Document> collectionOptions = new ConcurrentHashMap<>();
	private final Map<String, Deque<Object>> cappedOrder = new ConcurrentHashMap<>();

	public StubDatabase(String databaseName, CursorRegistry cursorRegistry) {
		super(databaseName, cursorRegistry);
	}

	@Override
	public Document handleCommand(Channel channel, String command, Document query, DatabaseResolver resolver, Oplog oplog) {
		Object target = query.get(command);
		String name = target instanceof String ? (String) target : null;
		Document view = name == null ? null : view(name);
		switch (command.toLowerCase(Locale.ROOT)) {
			case "create":
				return create(name, query, resolver);
			case "listcollections":
				return listCollections(channel, query, resolver, oplog);
			case "collmod":
				return collMod(name, view, query);
			case "mapreduce":
				return new StubMapReduce(this, resolver, oplog).run(name, query);
			case "drop":
				if (view != null) {
					resolveCollection(VIEWS, true).deleteDocuments(new Document("_id", fullName(name)), 1);
					return StubBackend.ok(new Document("ns", fullName(name)));
				}
				collectionOptions.remove(name);
				cappedOrder.remove(name);
				break;
			case "find":
				if (view != null) {
					return findOnView(name, query, resolver, oplog);
				}
				break;
			case "count":
				if (view != null) {
					return StubBackend.ok(new Document("n", runPipeline(name, countStages(query), resolver, oplog, 0).size()));
				}
				break;
			case "distinct":
				if (view != null) {
					return distinctOnView(name, query, resolver, oplog);
				}
				break;
			case "aggregate":
				if (view != null) {
					Document cursor = (Document) query.get("cursor");
					return cursorResponse(cursorRegistry, fullName(name),
							runPipeline(name, Aggregation.parse(query.get("pipeline")), resolver, oplog, 0), batchSize(cursor));
				}
				break;
			case "insert":
				if (view == null && isWritableSystemCollection(name)) {
					return insertDirect(name, query);
				}
				if (view == null && collectionOptions.containsKey(name)) {
					return insertWithOptions(channel, command, name, query, resolver, oplog);
				}
				break;
			// An update on a collection that has a validator goes straight to the in-memory
			// backend without a StubJsonSchema check. MongoDB also checks updated documents
			// against the validator under its default strict level.
			case "update":
				if (view == null && isWritableSystemCollection(name)) {
					return updateDirect(name, query, oplog);
				}
				break;
			case "delete":
				if (view == null && isWritableSystemCollection(name)) {
					return deleteDirect(name, query, oplog);
				}
				break;
			case "collstats":
				if (view == null && collectionOptions.containsKey(name)) {
					Document stats = super.handleCommand(channel, command, query, resolver, oplog);
					Document options = collectionOptions.get(name);
					stats.put("capped", Utils.isTrue(options.get("capped")));
					if (Utils.isTrue(options.get("capped"))) {
						stats.put("max", options.getOrDefault("max", 0));
						stats.put("maxSize", options.get("size"));
					}
					return stats;
				}
				break;
			default:
				break;
		}
		if (view != null && Set.of("insert", "update", "delete", "findandmodify", "createindexes", "dropindexes",
				"listindexes", "collstats", "validate").contains(command.toLowerCase(Locale.ROOT))) {
			throw new MongoServerError(166, "CommandNotSupportedOnView", "Namespace " + fullName(name) + " is a view, not a collection");
		}
		return super.handleCommand(channel, command, query, resolver, oplog);
	}

	String fullName(String collection) {
		return getDatabaseName() + "." + collection;
	}

	/** The definition of a view (_id, viewOn, pipeline, collation) from system.views, or null. */
	Document view(String name) {
		MongoCollection<?> views = resolveCollection(VIEWS, false);
		if (views == null || name.startsWith("system.")) {
			return null;
		}
		for (Document view : views.handleQuery(new Document("_id", fullName(name)))) {
			return view;
		}
		return null;
	}

	private boolean isWritableSystemCollection(String name) {
		return "system.js".equals(name)
				|| getDatabaseName().equals("admin") && ("system.users".equals(name) || "system.roles".equals(name));
	}

	private MongoCollection<?> collectionOrCreate(String name) {
		MongoCollection<?> collection = resolveCollection(name, false);
		return collection != null ? collection : createCollectionOrThrowIfExists(name);
	}

	private Document create(String name, Document query, DatabaseResolver resolver) {
		if (name == null) {
			throw new MongoServerError(2, "BadValue", "collection name has invalid type");
		}
		if (resolveCollection(name, false) != null || view(name) != null) {
			throw new NamespaceExistsException("Collection already exists. NS: " + fullName(name));
		}
		if (query.get("viewOn") != null) {
			Object pipeline = query.getOrDefault("pipeline", new ArrayList<>());
			Aggregation.parse(pipeline);
			Document definition = new Document("_id", fullName(name)).append("viewOn", query.get("viewOn"))
					.append("pipeline", pipeline);
			if (query.get("collation") != null) {
				definition.put("collation", query.get("collation"));
			}
			collectionOrCreate(VIEWS).insertDocuments(List.of(definition), true);
			return StubBackend.ok(new Document());
		}
		Document options = new Document();
		query.forEach((key, value) -> {
			if (!PROTOCOL_FIELDS.contains(key) && !key.startsWith("$")) {
				options.put(key, value);
			}
		});
		if (Utils.isTrue(options.get("capped")) && !(options.get("size") instanceof Number)) {
			throw new MongoServerError(72, "InvalidOptions", "the 'size' field is required when 'capped' is true");
		}
		createCollectionOrThrowIfExists(name);
		if (!options.isEmpty()) {
			collectionOptions.put(name, options);
			if (Utils.isTrue(options.get("capped"))) {
				cappedOrder.put(name, new ArrayDeque<>());
			}
		}
		return StubBackend.ok(new Document());
	}

	private Document collMod(String name, Document view, Document query) {
		if (view != null) {
			Document changed = view.clone();
			if (query.get("viewOn") != null) {
				changed.put("viewOn", query.get("viewOn"));
			}
			if (query.get("pipeline") != null) {
				Aggregation.parse(query.get("pipeline"));
				changed.put("pipeline", query.get("pipeline"));
			}
			resolveCollection(VIEWS, true).updateDocuments(new Document("_id", view.get("_id")), changed,
					ArrayFilters.empty(), false, false, de.bwaldvogel.mongo.oplog.NoopOplog.get());
			return StubBackend.ok(new Document());
		}
		if (name == null || resolveCollection(name, false) == null) {
			throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist");
		}
		// Only validator, validationLevel and validationAction pass this check. Other options that
		// MongoDB's collMod accepts on a collection, such as expireAfterSeconds or index, fail
		// here as unknown.
		for (String key : query.keySet()) {
			if (!key.equals("collMod") && !PROTOCOL_FIELDS.contains(key) && !key.startsWith("$")
					&& !List.of("validator", "validationLevel", "validationAction").contains(key)) {
				throw new MongoServerError(72, "InvalidOptions", "unknown option to collMod: " + key);
			}
		}
		Document options = collectionOptions.computeIfAbsent(name, n -> new Document());
		for (String key : List.of("validator", "validationLevel", "validationAction")) {
			if (query.containsKey(key)) {
				options.put(key, query.get(key));
			}
		}
		return StubBackend.ok(new Document());
	}

	/** listCollections: the collections, the existing system collections and the views, filtered. */
	private Document listCollections(Channel channel, Document query, DatabaseResolver resolver, Oplog oplog) {
		Document listed = super.handleCommand(channel, "listCollections", new Document("listCollections", 1), resolver, oplog);
		List<Document> all = new ArrayList<>();
		for (Object entry : (List<?>) ((Document) listed.get("cursor")).get("firstBatch")) {
			Document collection = (Document) entry;
			Document options = collectionOptions.get(String.valueOf(collection.get("name")));
			if (options != null) {
				collection.put("options", options.clone());
			}
			all.add(collection);
		}
		for (String name : SYSTEM_COLLECTIONS) {
			if (resolveCollection(name, false) != null) {
				all.add(new Document("name", name).append("type", "collection").append("options", new Document())
						.append("info", new Document("readOnly", false)));
			}
		}
		MongoCollection<?> views = resolveCollection(VIEWS, false);
		if (views != null) {
			for (Document view : views.queryAll()) {
				Document options = new Document("viewOn", view.get("viewOn")).append("pipeline", view.get("pipeline"));
				if (view.get("collation") != null) {
					options.put("collation", view.get("collation"));
				}
				String id = String.valueOf(view.get("_id"));
				all.add(new Document("name", id.substring(getDatabaseName().length() + 1)).append("type", "view")
						.append("options", options).append("info", new Document("readOnly", true)));
			}
		}
		Document filter = query.get("filter") instanceof Document ? (Document) query.get("filter") : new Document();
		DefaultQueryMatcher matcher = new DefaultQueryMatcher();
		List<Document> result = new ArrayList<>();
		for (Document collection : all) {
			if (matcher.matches(collection, filter)) {
				result.add(Utils.isTrue(query.get("nameOnly"))
						? new Document("name", collection.get("name")).append("type", collection.get("type")) : collection);
			}
		}
		return cursorResponse(cursorRegistry, getDatabaseName() + ".$cmd.listCollections", result, batchSize((Document) query.get("cursor")));
	}

	private Document findOnView(String name, Document query, DatabaseResolver resolver, Oplog oplog) {
		List<Document> stages = new ArrayList<>();
		if (query.get("filter") instanceof Document && !((Document) query.get("filter")).isEmpty()) {
			stages.add(new Document("$match", query.get("filter")));
		}
		if (query.get("sort") instanceof Document && !((Document) query.get("sort")).isEmpty()) {
			stages.add(new Document("$sort", query.get("sort")));
		}
		if (query.get("skip") instanceof Number && ((Number) query.get("skip")).longValue() > 0) {
			stages.add(new Document("$skip", query.get("skip")));
		}
		if (query.get("limit") instanceof Number && ((Number) query.get("limit")).longValue() != 0) {
			stages.add(new Document("$limit", Math.abs(((Number) query.get("limit")).longValue())));
		}
		if (query.get("projection") instanceof Document && !((Document) query.get("projection")).isEmpty()) {
			stages.add(new Document("$project", query.get("projection")));
		}
		int batchSize = query.get("batchSize") instanceof Number ? ((Number) query.get("batchSize")).intValue() : 0;
		return cursorResponse(cursorRegistry, fullName(name), runPipeline(name, stages, resolver, oplog, 0), batchSize);
	}

	private static List<Document> countStages(Document query) {
		List<Document> stages = new ArrayList<>();
		if (query.get("query") instanceof Document) {
			stages.add(new Document("$match", query.get("query")));
		}
		if (query.get("skip") instanceof Number && ((Number) query.get("skip")).longValue() > 0) {
			stages.add(new Document("$skip", query.get("skip")));
		}
		if (query.get("limit") instanceof Number && ((Number) query.get("limit")).longValue() != 0) {
			stages.add(new Document("$limit", Math.abs(((Number) query.get("limit")).longValue())));
		}
		return stages;
	}

	private Document distinctOnView(String name, Document query, DatabaseResolver resolver, Oplog oplog) {
		List<Document> stages = new ArrayList<>();
		if (query.get("query") instanceof Document) {
			stages.add(new Document("$match", query.get("query")));
		}
		String key = String.valueOf(query.get("key"));
		TreeSet<Object> values = new TreeSet<>(ValueComparator.asc());
		for (Document document : runPipeline(name, stages, resolver, oplog, 0)) {
			Object value = Utils.getSubdocumentValue(document, key);
			if (value instanceof Collection) {
				values.addAll((Collection<?>) value);
			} else if (value != null && !(value instanceof de.bwaldvogel.mongo.backend.Missing)) {
				values.add(value);
			}
		}
		return StubBackend.ok(new Document("values", new ArrayList<>(values)));
	}

	/**
	 * Runs a pipeline over a collection or a view: a view's own pipeline goes first, over its
	 * source, which may be a view in turn.
	 */
	List<Document> runPipeline(String source, List<Document> pipeline, DatabaseResolver resolver, Oplog oplog, int depth) {
		Document view = view(source);
		if (view != null) {
			if (depth > 20) {
				throw new MongoServerError(165, "ViewDepthLimitExceeded", "View depth too deep or view cycle detected");
			}
			List<Document> combined = new ArrayList<>(Aggregation.parse(view.get("pipeline")));
			combined.addAll(pipeline);
			return runPipeline(String.valueOf(view.get("viewOn")), combined, resolver, oplog, depth + 1);
		}
		MongoCollection<?> collection = resolveCollection(source, false);
		if (collection == null) {
			return new ArrayList<>();
		}
		return Aggregation.fromPipeline(pipeline, resolver, this, collection, oplog).runStages(collection.queryAllAsStream());
	}

	/** insert into a collection with options: the validator checks each document, a capped collection drops its oldest. */
	private Document insertWithOptions(Channel channel, String command, String name, Document query, DatabaseResolver resolver, Oplog oplog) {
		Document options = collectionOptions.get(name);
		@SuppressWarnings("unchecked")
		List<Document> documents = (List<Document>) query.get("documents");
		boolean ordered = !Boolean.FALSE.equals(query.get("ordered"));
		boolean validate = options.get("validator") instanceof Document && !"off".equals(options.get("validationLevel"))
				&& !"warn".equals(options.get("validationAction")) && !Utils.isTrue(query.get("bypassDocumentValidation"));
		List<Document> accepted = new ArrayList<>();
		List<Integer> acceptedIndexes = new ArrayList<>();
		List<Document> writeErrors = new ArrayList<>();
		for (int i = 0; i < documents.size(); i++) {
			if (validate && !StubJsonSchema.matchesValidator(documents.get(i), (Document) options.get("validator"))) {
				writeErrors.add(new Document("index", i).append("code", 121).append("codeName", "DocumentValidationFailure")
						.append("errmsg", "Document failed validation"));
				if (ordered) {
					break;
				}
			} else {
				accepted.add(documents.get(i));
				acceptedIndexes.add(i);
			}
		}
		int inserted = 0;
		if (!accepted.isEmpty()) {
			Document subset = query.clone();
			subset.put("documents", accepted);
			Document response = super.handleCommand(channel, command, subset, resolver, oplog);
			@SuppressWarnings("unchecked")
			List<Document> errors = (List<Document>) response.getOrDefault("writeErrors", List.of());
			if (ordered && !errors.isEmpty()) {
				writeErrors.clear();
			}
			for (Document error : errors) {
				Document mapped = error.clone();
				mapped.put("index", acceptedIndexes.get(((Number) error.get("index")).intValue()));
				writeErrors.add(mapped);
			}
			writeErrors.sort((a, b) -> Integer.compare(((Number) a.get("index")).intValue(), ((Number) b.get("index")).intValue()));
			Set<Integer> failed = new java.util.HashSet<>();
			errors.forEach(error -> failed.add(((Number) error.get("index")).intValue()));
			Deque<Object> order = cappedOrder.get(name);
			for (int i = 0; i < accepted.size(); i++) {
				if (!failed.contains(i) && (!ordered || errors.isEmpty() || i < ((Number) errors.get(0).get("index")).intValue())) {
					inserted++;
					if (order != null) {
						order.addLast(accepted.get(i).get("_id"));
					}
				}
			}
			if (order != null) {
				trimCapped(name, options, order);
			}
		}
		Document response = new Document("n", inserted);
		if (!writeErrors.isEmpty()) {
			response.put("writeErrors", writeErrors);
		}
		return StubBackend.ok(response);
	}

	/** Removes the oldest documents of a capped collection while it holds more than max documents or size bytes. */
	private void trimCapped(String name, Document options, Deque<Object> order) {
		MongoCollection<?> collection = resolveCollection(name, true);
		long max = options.get("max") instanceof Number ? ((Number) options.get("max")).longValue() : 0;
		long size = ((Number) options.get("size")).longValue();
		while (!order.isEmpty()) {
			boolean overCount = max > 0 && collection.count() > max;
			boolean overSize = !overCount && ((Number) collection.getStats().get("size")).longValue() > size;
			if (!overCount && !overSize) {
				break;
			}
			collection.deleteDocuments(new Document("_id", order.removeFirst()), 1);
		}
	}

	private Document insertDirect(String name, Document query) {
		@SuppressWarnings("unchecked")
		List<Document> documents = (List<Document>) query.get("documents");
		List<Document> writeErrors = collectionOrCreate(name).insertDocuments(documents, !Boolean.FALSE.equals(query.get("ordered")));
		Document response = new Document("n", documents.size() - writeErrors.size());
		if (!writeErrors.isEmpty()) {
			response.put("writeErrors", writeErrors);
		}
		return StubBackend.ok(response);
	}

	private Document updateDirect(String name, Document query, Oplog oplog) {
		MongoCollection<?> collection = collectionOrCreate(name);
		int matched = 0;
		int modified = 0;
		List<Document> upserted = new ArrayList<>();
		List<Document> writeErrors = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<Document> updates = (List<Document>) query.get("updates");
		for (int i = 0; i < updates.size(); i++) {
			Document update = updates.get(i);
			try {
				// Each update statement runs with empty array filters. Its arrayFilters, collation
				// and hint fields are never read, while MongoDB applies them.
				Document result = collection.updateDocuments((Document) update.get("q"), (Document) update.get("u"),
						ArrayFilters.empty(), Utils.isTrue(update.get("multi")), Utils.isTrue(update.get("upsert")), oplog);
				matched += ((Number) result.get("n")).intValue();
				modified += ((Number) result.get("nModified")).intValue();
				if (result.containsKey("upserted")) {
					upserted.add(new Document("index", i).append("_id", result.get("upserted")));
				}
			} catch (MongoServerError e) {
				writeErrors.add(new Document("index", i).append("code", e.getCode()).append("errmsg", e.getMessageWithoutErrorCode()));
			}
		}
		Document response = new Document("n", matched + upserted.size()).append("nModified", modified);
		if (!upserted.isEmpty()) {
			response.put("upserted", upserted);
		}
		if (!writeErrors.isEmpty()) {
			response.put("writeErrors", writeErrors);
		}
		return StubBackend.ok(response);
	}

	private Document deleteDirect(String name, Document query, Oplog oplog) {
		MongoCollection<?> collection = resolveCollection(name, false);
		int deleted = 0;
		@SuppressWarnings("unchecked")
		List<Document> deletes = (List<Document>) query.get("deletes");
		for (Document delete : deletes) {
			if (collection != null) {
				deleted += collection.deleteDocuments((Document) delete.get("q"), ((Number) delete.get("limit")).intValue(), oplog);
			}
		}
		return StubBackend.ok(new Document("n", deleted));
	}

	/** After renameCollection: the options of the collection go with it. */
	static void moveOptions(StubBackend backend, String fromNamespace, String toNamespace) {
		MongoDatabase from = backend.resolveDatabase(Utils.getDatabaseNameFromFullName(fromNamespace));
		MongoDatabase to = backend.resolveDatabase(Utils.getDatabaseNameFromFullName(toNamespace));
		if (from instanceof StubDatabase && to instanceof StubDatabase) {
			String fromName = Utils.getCollectionNameFromFullName(fromNamespace);
			String toName = Utils.getCollectionNameFromFullName(toNamespace);
			Document options = ((StubDatabase) from).collectionOptions.remove(fromName);
			Deque<Object> order = ((StubDatabase) from).cappedOrder.remove(fromName);
			if (options != null) {
				((StubDatabase) to).collectionOptions.put(toName, options);
			}
			if (order != null) {
				((StubDatabase) to).cappedOrder.put(toName, order);
			}
		}
	}

	static int batchSize(Document cursor) {
		return cursor != null && cursor.get("batchSize") instanceof Number ? ((Number) cursor.get("batchSize")).intValue() : 0;
	}

	/** A cursor reply: the first batch, and a registered cursor for the rest when a batch size cuts it. */
	static Document cursorResponse(CursorRegistry registry, String namespace, List<Document> documents, int batchSize) {
		long cursorId = 0;
		List<Document> firstBatch = documents;
		if (batchSize > 0 && documents.size() > batchSize) {
			firstBatch = new ArrayList<>(documents.subList(0, batchSize));
			InMemoryCursor cursor = new InMemoryCursor(registry.generateCursorId(), new ArrayList<>(documents.subList(batchSize, documents.size())));
			registry.add(cursor);
			cursorId = cursor.getId();
		}
		Document cursor = new Document("firstBatch", firstBatch).append("id", cursorId).append("ns", namespace);
		return StubBackend.ok(new Document("cursor", cursor));
	}
}
