/*
 * Runs one mapReduce command with a Rhino context that lives for one run call. The context, scope
 * and compiled reduce and finalize functions sit in fields so that output, reduce and
 * finalizeResult can use them. Emitted values collect in a TreeMap keyed by the emitted key. Each
 * group is reduced, and output then writes the results inline or into a collection.
 */
package stubs;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.Missing;
import de.bwaldvogel.mongo.backend.QueryParameters;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.Oplog;

/**
 * Stand-in for MongoDB's mapReduce command, part of {@link MongoStubServer}: runs the job's map,
 * reduce and finalize functions and its scope with Rhino over the documents that query, sort and
 * limit select, and writes the result inline or into a collection (replace, merge, reduce; also
 * into another database). killOp stops a running job.
 */
class StubMapReduce {

	/** Interpreted Rhino contexts that check every 10,000 instructions whether the operation was killed. */
	private static final ContextFactory CONTEXTS = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context context = super.makeContext();
			context.setOptimizationLevel(-1);
			context.setLanguageVersion(Context.VERSION_ES6);
			context.setInstructionObserverThreshold(10_000);
			return context;
		}

		@Override
		protected void observeInstructionCount(Context context, int instructionCount) {
			StubBackend.checkForInterrupt();
		}
	};

	/** The helpers that a server offers to map-reduce functions. */
	private static final String HELPERS = "Array.sum = function (a) { var s = 0; for (var i = 0; i < a.length; i++) s += a[i]; return s; };\n"
			+ "Array.avg = function (a) { return a.length ? Array.sum(a) / a.length : NaN; };\n"
			+ "Array.contains = function (a, x) { return a.indexOf(x) >= 0; };\n"
			+ "Array.unique = function (a) { return a.filter(function (x, i) { return a.indexOf(x) === i; }); };\n"
			+ "function isNumber(x) { return typeof x === 'number'; }\n"
			+ "function isObject(x) { return typeof x === 'object' && x !== null; }\n"
			+ "function tojson(x) { return JSON.stringify(x); }\n";

	private static final Comparator<Object> KEY_ORDER = (a, b) -> ValueComparator.ascWithoutListHandling()
			.compare(a == null ? Missing.getInstance() : a, b == null ? Missing.getInstance() : b);

	private final StubDatabase database;
	private final DatabaseResolver resolver;
	private final Oplog oplog;
	private Context context;
	private Scriptable scope;
	private Function reduce;
	private Function finalizer;
	private long reduceCount;

	StubMapReduce(StubDatabase database, DatabaseResolver resolver, Oplog oplog) {
		this.database = database;
		this.resolver = resolver;
		this.oplog = oplog;
	}

	/**
	 * The command's jsMode, verbose, collation and bypassDocumentValidation fields are never read
	 * here. MongoDB applies collation and bypassDocumentValidation.
	 */
	Document run(String collectionName, Document query) {
		long start = System.currentTimeMillis();
		Object out = query.get("out");
		if (!(out instanceof String) && !(out instanceof Document)) {
			throw new MongoServerError(9, "FailedToParse", "'out' has to be a string or an object");
		}
		if (database.view(collectionName) != null) {
			throw new MongoServerError(166, "CommandNotSupportedOnView",
					"Namespace " + database.fullName(collectionName) + " is a view, not a collection");
		}
		context = CONTEXTS.enterContext();
		try {
			scope = context.initStandardObjects();
			context.evaluateString(scope, HELPERS, "helpers", 1, null);
			ScriptableObject.putProperty(scope, "print", new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
					StringBuilder line = new StringBuilder();
					for (Object arg : args) {
						line.append(line.length() > 0 ? " " : "").append(Context.toString(arg));
					}
					// print writes to the server process's standard output, where MongoDB writes
					// to its server log.
					System.out.println(line);
					return Undefined.instance;
				}
			});
			if (query.get("scope") instanceof Document) {
				((Document) query.get("scope")).forEach((name, value) -> ScriptableObject.putProperty(scope, name,
						value instanceof BsonJavaScript ? compile(value, name) : toJs(value)));
			}
			Function map = compile(query.get("map"), "map");
			reduce = compile(query.get("reduce"), "reduce");
			Object finalizeCode = query.get("finalize");
			finalizer = finalizeCode == null || finalizeCode instanceof Missing ? null : compile(finalizeCode, "finalize");

			TreeMap<Object, List<Object>> groups = new TreeMap<>(KEY_ORDER);
			long[] emitCount = {0};
			ScriptableObject.putProperty(scope, "emit", new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
					if (args.length < 2) {
						throw new MongoServerError(139, "JSInterpreterFailure", "emit takes 2 args");
					}
					groups.computeIfAbsent(fromJs(args[0]), key -> new ArrayList<>()).add(fromJs(args[1]));
					emitCount[0]++;
					return Undefined.instance;
				}
			});

			long inputCount = 0;
			MongoCollection<?> input = database.resolveCollection(collectionName, false);
			if (input != null) {
				Document selector = new Document("$query", query.get("query") instanceof Document ? query.get("query") : new Document());
				if (query.get("sort") instanceof Document && !((Document) query.get("sort")).isEmpty()) {
					selector.put("$orderby", query.get("sort"));
				}
				int limit = query.get("limit") instanceof Number ? ((Number) query.get("limit")).intValue() : 0;
				for (Document document : input.handleQuery(new QueryParameters(selector, 0, limit))) {
					StubBackend.checkForInterrupt();
					map.call(context, scope, (Scriptable) toJs(document), new Object[0]);
					inputCount++;
				}
			}

			List<Document> results = new ArrayList<>();
			for (Map.Entry<Object, List<Object>> group : groups.entrySet()) {
				StubBackend.checkForInterrupt();
				List<Object> values = group.getValue();
				Object value = values.size() == 1 ? values.get(0) : reduce(group.getKey(), values);
				results.add(new Document("_id", group.getKey()).append("value", value));
			}

			Document response = output(out, results);
			response.put("timeMillis", System.currentTimeMillis() - start);
			response.put("counts", new Document("input", inputCount).append("emit", emitCount[0])
					.append("reduce", reduceCount).append("output", (long) results.size()));
			return StubBackend.ok(response);
		} catch (RhinoException e) {
			throw new MongoServerError(139, "JSInterpreterFailure", e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/** Writes the results as the out option says and gives the reply fields that name where they went. */
	private Document output(Object out, List<Document> results) {
		String mode = "replace";
		String target = out instanceof String ? (String) out : null;
		String targetDatabase = database.getDatabaseName();
		if (out instanceof Document) {
			Document options = (Document) out;
			if (options.containsKey("inline")) {
				results.forEach(this::finalizeResult);
				return new Document("results", results);
			}
			for (String key : List.of("replace", "merge", "reduce")) {
				if (options.get(key) instanceof String) {
					mode = key;
					target = (String) options.get(key);
				}
			}
			if (target == null) {
				throw new MongoServerError(9, "FailedToParse", "'out' has to have one of inline, replace, merge or reduce");
			}
			if (options.get("db") instanceof String) {
				targetDatabase = (String) options.get("db");
			}
		}
		MongoDatabase outDatabase = resolver.resolve(targetDatabase);
		if (outDatabase instanceof StubDatabase && ((StubDatabase) outDatabase).view(target) != null) {
			throw new MongoServerError(166, "CommandNotSupportedOnView", "Namespace " + targetDatabase + "." + target + " is a view, not a collection");
		}
		MongoCollection<?> collection = outDatabase.resolveCollection(target, false);
		// Replace mode drops the old output collection before any result is written. MongoDB
		// builds the output in a temporary collection and renames it at the end, so the old output
		// stays readable while the job runs.
		if (mode.equals("replace") && collection != null) {
			outDatabase.dropCollection(target, oplog);
			collection = null;
		}
		if (collection == null) {
			collection = outDatabase.createCollectionOrThrowIfExists(target);
		}
		for (Document result : results) {
			StubBackend.checkForInterrupt();
			if (mode.equals("reduce")) {
				for (Document existing : collection.handleQuery(new Document("_id", result.get("_id")))) {
					result.put("value", reduce(result.get("_id"), List.of(existing.get("value"), result.get("value"))));
				}
			}
			finalizeResult(result);
			if (mode.equals("replace")) {
				collection.insertDocuments(List.of(result), true);
			} else {
				collection.updateDocuments(new Document("_id", result.get("_id")), result, ArrayFilters.empty(), false, true, oplog);
			}
		}
		Object where = out instanceof Document && ((Document) out).get("db") instanceof String
				? new Document("db", targetDatabase).append("collection", target) : target;
		return new Document("result", where);
	}

	private Object reduce(Object key, List<Object> values) {
		reduceCount++;
		Object[] jsValues = values.stream().map(this::toJs).toArray();
		return fromJs(reduce.call(context, scope, scope, new Object[] {toJs(key), context.newArray(scope, jsValues)}));
	}

	private void finalizeResult(Document result) {
		if (finalizer != null) {
			result.put("value", fromJs(finalizer.call(context, scope, scope, new Object[] {toJs(result.get("_id")), toJs(result.get("value"))})));
		}
	}

	private Function compile(Object code, String name) {
		if (code == null || code instanceof Missing) {
			throw new MongoServerError(9, "FailedToParse", "'" + name + "' is required");
		}
		String text = code instanceof BsonJavaScript ? ((BsonJavaScript) code).getCode() : String.valueOf(code);
		text = text.strip();
		while (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1).strip();
		}
		Object function = context.evaluateString(scope, "(\n" + text + "\n)", name, 0, null);
		if (!(function instanceof Function)) {
			throw new MongoServerError(139, "JSInterpreterFailure", name + " is not a function");
		}
		return (Function) function;
	}

	/** A BSON value as a JavaScript value: numbers become doubles, dates Date objects, other types wrapped Java objects. */
	private Object toJs(Object value) {
		if (value == null || value instanceof Missing) {
			return null;
		}
		if (value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Instant) {
			return context.newObject(scope, "Date", new Object[] {(double) ((Instant) value).toEpochMilli()});
		}
		if (value instanceof Document) {
			Scriptable object = context.newObject(scope);
			((Document) value).forEach((key, field) -> ScriptableObject.putProperty(object, key, toJs(field)));
			return object;
		}
		if (value instanceof List) {
			return context.newArray(scope, ((List<?>) value).stream().map(this::toJs).toArray());
		}
		return Context.javaToJS(value, scope);
	}

	/** A JavaScript value as a BSON value: numbers as doubles, as MongoDB's JavaScript gives them. */
	private Object fromJs(Object value) {
		if (value == null || value instanceof Undefined) {
			return null;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.getLength(); i++) {
				list.add(fromJs(array.get(i, array)));
			}
			return list;
		}
		if (value instanceof Function) {
			return new BsonJavaScript(Context.toString(value));
		}
		if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			if ("Date".equals(object.getClassName())) {
				return Instant.ofEpochMilli((long) Context.toNumber(object));
			}
			Document document = new Document();
			for (Object id : object.getIds()) {
				Object field = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
				document.put(id.toString(), fromJs(field));
			}
			return document;
		}
		return value.toString();
	}
}
