/*
 * Every command goes through handleCommand, which registers it in operations and in the thread's
 * CURRENT slot for the length of the call and restores the outer one afterwards, so nested calls
 * unwind; currentOp reads these maps, and killOp flags an operation that checkForInterrupt then
 * aborts.
 */
package stubs;

import java.net.InetSocketAddress;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.message.MongoQuery;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB server, part of {@link MongoStubServer}: mongo-java-server's in-memory
 * backend plus the server-wide commands that the program sends and that library lacks:
 * currentOp (command, {@code $currentOp} stage and the legacy inprog query) over the commands
 * really in flight, killOp, the user and role commands ({@link StubUsers}), SCRAM
 * authentication, getParameter and connectionStatus; the admin database's own collections
 * answer like any other database. The per-database commands live in {@link StubDatabase}.
 */
public class StubBackend extends MemoryBackend {

	/** The admin commands that mongo-java-server itself answers on the admin database. */
	private static final Set<String> LIBRARY_ADMIN_COMMANDS = Set.of("listdatabases", "replsetgetstatus", "getlog",
			"renamecollection", "getlasterror", "hostinfo", "getcmdlineopts", "getfreemonitoringstatus", "endsessions",
			"whatsmyuri", "ismaster", "buildinfo", "dropdatabase", "getmore", "killcursors", "ping", "serverstatus");

	/** Command fields that are not part of a currentOp filter. */
	private static final Set<String> CURRENT_OP_OPTIONS = Set.of("currentOp", "$all", "$ownOps", "$db", "lsid",
			"$clusterTime", "$readPreference", "apiVersion", "comment");

	/** The operation that the calling thread is running, if any. */
	private static final ThreadLocal<Operation> CURRENT = new ThreadLocal<>();

	private final AtomicInteger opCounter = new AtomicInteger();
	private final AtomicInteger connectionCounter = new AtomicInteger();
	private final Map<Integer, Operation> operations = new ConcurrentHashMap<>();
	private final Map<Channel, Client> clients = new ConcurrentHashMap<>();
	private final StubUsers users = new StubUsers(this);

	/** A client connection: its number, its application name and who has authenticated on it. */
	static final class Client {
		final int id;
		String appName;
		String user;
		String userDatabase;
		StubUsers.ScramConversation conversation;

		Client(int id) {
			this.id = id;
		}
	}

	/** A command in flight. */
	static final class Operation {
		final int opid;
		final Client client;
		final Channel channel;
		final String database;
		final String command;
		final Document query;
		final long startNanos = System.nanoTime();
		volatile boolean killed;

		Operation(int opid, Client client, Channel channel, String database, String command, Document query) {
			this.opid = opid;
			this.client = client;
			this.channel = channel;
			this.database = database;
			this.command = command;
			this.query = query;
		}
	}

	@Override
	public MemoryDatabase openOrCreateDatabase(String databaseName) {
		return new StubDatabase(databaseName, getCursorRegistry());
	}

	/**
	 * Throws the error of an interrupted operation when the operation that the calling thread runs
	 * has been killed; long-running work (map-reduce, its JavaScript) calls this as it goes.
	 */
	static void checkForInterrupt() {
		Operation operation = CURRENT.get();
		if (operation != null && operation.killed) {
			throw new MongoServerError(11601, "Interrupted", "operation was interrupted");
		}
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		Client client = clients.computeIfAbsent(channel, c -> new Client(connectionCounter.incrementAndGet()));
		Operation operation = new Operation(opCounter.incrementAndGet(), client, channel, databaseName, command,
				summary(query));
		operations.put(operation.opid, operation);
		Operation outer = CURRENT.get();
		CURRENT.set(operation);
		try {
			return dispatch(channel, client, databaseName, command, query);
		} finally {
			operations.remove(operation.opid);
			CURRENT.set(outer);
		}
	}

	private Document dispatch(Channel channel, Client client, String databaseName, String command, Document query) {
		String name = command.toLowerCase(Locale.ROOT);
		switch (name) {
			case "ismaster":
				return isMaster(channel, client, databaseName, command, query);
			case "currentop":
				return ok(new Document("inprog", currentOperations(client, query, filterOf(query))));
			case "killop":
				return killOp(query);
			case "getparameter":
				return getParameter(channel, query);
			case "connectionstatus":
				return connectionStatus(client);
			case "saslstart":
				return users.saslStart(client, databaseName, query);
			case "saslcontinue":
				return users.saslContinue(client, query);
			case "explain":
				return explain(channel, databaseName, (Document) query.get(command),
						String.valueOf(query.getOrDefault("verbosity", "allPlansExecution")));
			case "logout":
				client.user = null;
				client.userDatabase = null;
				return ok(new Document());
			default:
				break;
		}
		if (users.handles(command)) {
			return users.handle(databaseName, command, query);
		}
		if (databaseName.equals("admin")) {
			if (name.equals("find") && "$cmd.sys.inprog".equals(query.get(command))) {
				return StubDatabase.cursorResponse(getCursorRegistry(), "admin.$cmd.sys.inprog",
						List.of(new Document("inprog", currentOperations(client, query, new Document()))), 0);
			}
			if (name.equals("aggregate") && isCurrentOpPipeline(query.get("pipeline"))) {
				return currentOpAggregate(client, query);
			}
			if (!LIBRARY_ADMIN_COMMANDS.contains(name)) {
				return resolveDatabase("admin").handleCommand(channel, command, query, this::resolveDatabase, oplog);
			}
		}
		if (name.equals("aggregate") && Boolean.TRUE.equals(query.get("explain"))) {
			return explain(channel, databaseName, query, "queryPlanner");
		}
		if (name.equals("renamecollection")) {
			Document response = super.handleCommand(channel, databaseName, command, query);
			StubDatabase.moveOptions(this, String.valueOf(query.get(command)), String.valueOf(query.get("to")));
			return response;
		}
		return super.handleCommand(channel, databaseName, command, query);
	}

	@Override
	public Collection<Document> getCurrentOperations(MongoQuery query) {
		return currentOperations(null, new Document(), new Document());
	}

	@Override
	public void handleClose(Channel channel) {
		clients.remove(channel);
		super.handleClose(channel);
	}

	private Document isMaster(Channel channel, Client client, String databaseName, String command, Document query) {
		Object metadata = query.get("client");
		if (metadata instanceof Document && ((Document) metadata).get("application") instanceof Document) {
			client.appName = String.valueOf(((Document) ((Document) metadata).get("application")).get("name"));
		}
		Document response = super.handleCommand(channel, databaseName, command, query);
		Object saslSupportedMechs = query.get("saslSupportedMechs");
		if (saslSupportedMechs instanceof String) {
			List<String> mechanisms = users.mechanismsOf((String) saslSupportedMechs);
			if (mechanisms != null) {
				response.put("saslSupportedMechs", mechanisms);
			}
		}
		return response;
	}

	private Document connectionStatus(Client client) {
		List<Document> authenticated = new ArrayList<>();
		if (client.user != null) {
			authenticated.add(new Document("user", client.user).append("db", client.userDatabase));
		}
		return ok(new Document("authInfo", new Document("authenticatedUsers", authenticated)
				.append("authenticatedUserRoles", client.user == null ? List.of()
						: users.rolesOf(client.user, client.userDatabase))));
	}

	/**
	 * Only featureCompatibilityVersion is answered, from the major and minor parts of the
	 * buildinfo version; any other parameter gives error 72, whereas MongoDB returns whichever
	 * parameters are asked for, and all of them for "*".
	 */
	private Document getParameter(Channel channel, Document query) {
		Document response = new Document();
		if (query.containsKey("featureCompatibilityVersion") || "*".equals(query.get("getParameter"))) {
			Document buildInfo = super.handleCommand(channel, "admin", "buildinfo", new Document("buildinfo", 1));
			String[] version = String.valueOf(buildInfo.get("version")).split("\\.");
			response.put("featureCompatibilityVersion", new Document("version", version[0] + "." + version[1]));
		}
		if (response.isEmpty()) {
			throw new MongoServerError(72, "InvalidOptions", "no option found to get");
		}
		return ok(response);
	}

	/**
	 * The command as currentOp shows it, a copy: the bulk of an insert, update or delete is left
	 * out, as OP_MSG sends it apart.
	 */
	private static Document summary(Document query) {
		Document summary = new Document();
		query.forEach((key, value) -> {
			if (!key.equals("documents") && !key.equals("updates") && !key.equals("deletes")) {
				summary.put(key, value);
			}
		});
		return summary.cloneDeeply();
	}

	private static Document filterOf(Document query) {
		Document filter = new Document();
		query.forEach((key, value) -> {
			if (!CURRENT_OP_OPTIONS.contains(key)) {
				filter.put(key, value);
			}
		});
		return filter;
	}

	/**
	 * The operations in flight that match the filter; with "$all" also the idle connections, with
	 * "$ownOps" only the operations of the user authenticated on the asking connection.
	 */
	private List<Document> currentOperations(Client asking, Document options, Document filter) {
		boolean all = Boolean.TRUE.equals(options.get("$all")) || Boolean.TRUE.equals(options.get("allUsers"))
				&& Boolean.TRUE.equals(options.get("idleConnections"));
		boolean ownOps = Boolean.TRUE.equals(options.get("$ownOps")) || Boolean.FALSE.equals(options.get("allUsers"));
		List<Document> result = new ArrayList<>();
		Set<Client> busy = ConcurrentHashMap.newKeySet();
		DefaultQueryMatcher matcher = new DefaultQueryMatcher();
		for (Operation operation : operations.values()) {
			busy.add(operation.client);
			if (operation.killed || ownOps && asking != null && !sameUser(asking, operation.client)) {
				continue;
			}
			Document description = describe(operation);
			if (matcher.matches(description, filter)) {
				result.add(description);
			}
		}
		if (all) {
			clients.forEach((channel, client) -> {
				if (!busy.contains(client)) {
					Document idle = connectionFields(channel, client).append("active", false)
							.append("currentOpTime", OffsetDateTime.now().toString());
					if (matcher.matches(idle, filter)) {
						result.add(idle);
					}
				}
			});
		}
		return result;
	}

	private static boolean sameUser(Client one, Client other) {
		return java.util.Objects.equals(one.user, other.user) && java.util.Objects.equals(one.userDatabase, other.userDatabase);
	}

	private Document connectionFields(Channel channel, Client client) {
		Document fields = new Document("type", "op").append("host", host()).append("desc", "conn" + client.id)
				.append("connectionId", client.id);
		if (channel.remoteAddress() instanceof InetSocketAddress) {
			InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
			fields.put("client", remote.getAddress().getHostAddress() + ":" + remote.getPort());
		}
		if (client.appName != null) {
			fields.put("appName", client.appName);
		}
		if (client.user != null) {
			fields.put("effectiveUsers", List.of(new Document("user", client.user).append("db", client.userDatabase)));
		}
		return fields;
	}

	private String host() {
		return de.bwaldvogel.mongo.backend.Utils.getHostName();
	}

	/**
	 * numYields is always 0, locks an empty document and waitingForLock false here, unlike
	 * MongoDB, which reports the yields and locks of the running operation.
	 */
	private Document describe(Operation operation) {
		long micros = (System.nanoTime() - operation.startNanos) / 1000;
		Object target = operation.query.get(operation.command);
		String ns = operation.database + "." + (target instanceof String ? target : "$cmd");
		return connectionFields(operation.channel, operation.client)
				.append("active", true)
				.append("currentOpTime", OffsetDateTime.now().toString())
				.append("opid", operation.opid)
				.append("secs_running", micros / 1_000_000)
				.append("microsecs_running", micros)
				.append("op", opType(operation.command))
				.append("ns", ns)
				.append("command", operation.query)
				.append("numYields", 0)
				.append("locks", new Document())
				.append("waitingForLock", false);
	}

	private static String opType(String command) {
		switch (command.toLowerCase(Locale.ROOT)) {
			case "find":
				return "query";
			case "insert":
				return "insert";
			case "update":
				return "update";
			case "delete":
				return "remove";
			case "getmore":
				return "getmore";
			case "killcursors":
				return "killcursors";
			default:
				return "command";
		}
	}

	private Document killOp(Document query) {
		Object op = query.get("op");
		if (!(op instanceof Number)) {
			throw new MongoServerError(2, "BadValue", "Did not provide \"op\" field");
		}
		// The operation leaves the map at once, so it drops out of currentOp even before it stops,
		// while MongoDB keeps listing it, with killPending set, until it ends.
		Operation operation = operations.remove(((Number) op).intValue());
		if (operation != null) {
			operation.killed = true;
		}
		return ok(new Document("info", "attempting to kill op"));
	}

	private static boolean isCurrentOpPipeline(Object pipeline) {
		return pipeline instanceof List && !((List<?>) pipeline).isEmpty()
				&& ((List<?>) pipeline).get(0) instanceof Document
				&& ((Document) ((List<?>) pipeline).get(0)).containsKey("$currentOp");
	}

	/** aggregate with a first {@code $currentOp} stage: the operations, then the rest of the pipeline. */
	private Document currentOpAggregate(Client client, Document query) {
		List<?> pipeline = (List<?>) query.get("pipeline");
		Document options = (Document) ((Document) pipeline.get(0)).get("$currentOp");
		List<Document> rest = new ArrayList<>();
		for (Object stage : pipeline.subList(1, pipeline.size())) {
			rest.add((Document) stage);
		}
		List<Document> operations = currentOperations(client, options, new Document());
		MongoDatabase admin = resolveDatabase("admin");
		List<Document> result = de.bwaldvogel.mongo.backend.aggregation.Aggregation
				.fromPipeline(rest, this::resolveDatabase, admin, null, oplog).runStages(operations.stream());
		Document cursor = (Document) query.get("cursor");
		int batchSize = cursor != null && cursor.get("batchSize") instanceof Number ? ((Number) cursor.get("batchSize")).intValue() : 0;
		return StubDatabase.cursorResponse(getCursorRegistry(), "admin.$cmd.aggregate", result, batchSize);
	}

	/**
	 * explain of a find, count, distinct or aggregate: the plan of a collection scan (the stand-in has
	 * no query planner), with the counts of a real run of its filter when execution stats are asked for.
	 */
	private Document explain(Channel channel, String databaseName, Document inner, String verbosity) {
		String innerCommand = inner.keySet().iterator().next();
		String collection = String.valueOf(inner.get(innerCommand));
		Object filter = inner.containsKey("filter") ? inner.get("filter") : inner.get("query");
		Document parsedQuery = filter instanceof Document ? (Document) filter : new Document();
		Document plan = new Document("stage", "COLLSCAN").append("filter", parsedQuery).append("direction", "forward");
		Document queryPlanner = new Document("plannerVersion", 1)
				.append("namespace", databaseName + "." + collection)
				.append("indexFilterSet", false)
				.append("parsedQuery", parsedQuery)
				.append("winningPlan", plan)
				.append("rejectedPlans", new ArrayList<>());
		Document response = new Document();
		if (innerCommand.equalsIgnoreCase("aggregate")) {
			List<Document> stages = new ArrayList<>();
			stages.add(new Document("$cursor", new Document("queryPlanner", queryPlanner)));
			for (Object stage : (List<?>) inner.get("pipeline")) {
				stages.add((Document) stage);
			}
			response.append("stages", stages);
		} else {
			response.append("queryPlanner", queryPlanner);
			if (verbosity.equals("executionStats") || verbosity.equals("allPlansExecution")) {
				long start = System.nanoTime();
				Number returned = (Number) super.handleCommand(channel, databaseName, "count",
						new Document("count", collection).append("query", parsedQuery)).get("n");
				// totalKeysExamined is always 0 and totalDocsExamined is the whole collection's
				// count even where an index fits, unlike MongoDB, which reports what its chosen
				// plan actually touched.
				Number examined = (Number) super.handleCommand(channel, databaseName, "count",
						new Document("count", collection)).get("n");
				response.append("executionStats", new Document("executionSuccess", true)
						.append("nReturned", returned.intValue())
						.append("executionTimeMillis", (System.nanoTime() - start) / 1_000_000)
						.append("totalKeysExamined", 0)
						.append("totalDocsExamined", examined.intValue())
						.append("executionStages", plan));
			}
		}
		// serverInfo holds only a fixed host, where MongoDB also gives the port and version.
		return ok(response.append("serverInfo", new Document("host", "127.0.0.1")));
	}

	static Document ok(Document response) {
		response.put("ok", 1.0);
		return response;
	}
}
