package stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;

/**
 * Stand-in for MongoDB's users and roles, part of {@link MongoStubServer}: the user and role
 * commands, stored like MongoDB stores them, in admin.system.users and admin.system.roles
 * (_id "db.name"), with the built-in roles; passwords are kept as SCRAM-SHA-1 and SCRAM-SHA-256
 * credentials, and saslStart/saslContinue authenticate against them.
 */
class StubUsers {

	private static final String READ = "changeStream collStats dbHash dbStats find killCursors listCollections listIndexes";
	private static final String READ_WRITE = READ + " convertToCapped createCollection createIndex dropCollection dropIndex"
			+ " insert remove renameCollectionSameDB update";
	private static final String DB_ADMIN = "bypassDocumentValidation collMod collStats compact convertToCapped createCollection"
			+ " createIndex dbStats dropCollection dropDatabase dropIndex enableProfiler listCollections listIndexes"
			+ " planCacheIndexFilter planCacheRead planCacheWrite reIndex renameCollectionSameDB validate";
	private static final String USER_ADMIN = "changeCustomData changePassword createRole createUser dropRole dropUser"
			+ " grantRole revokeRole setAuthenticationRestriction viewRole viewUser";

	/**
	 * The built-in roles: name, then "admin" for the roles that exist only in admin, then the
	 * sub-roles, then privileges as "resource:actions" where the resource is db (the role's
	 * database), any (every database), cluster.
	 */
	private static final String[][] BUILTIN_ROLES = {
			{"read", "", "", "db:" + READ},
			{"readWrite", "", "", "db:" + READ_WRITE},
			{"dbAdmin", "", "", "db:" + DB_ADMIN},
			{"userAdmin", "", "", "db:" + USER_ADMIN},
			{"dbOwner", "", "readWrite dbAdmin userAdmin"},
			{"clusterMonitor", "admin", "", "cluster:connPoolStats getCmdLineOpts getLog getParameter hostInfo inprog"
					+ " listDatabases listSessions netstat replSetGetConfig replSetGetStatus serverStatus top"},
			{"clusterManager", "admin", "", "cluster:appendOplogNote applicationMessage listSessions replSetConfigure"
					+ " replSetGetConfig replSetGetStatus replSetStateChange resync"},
			{"hostManager", "admin", "", "cluster:applicationMessage closeAllDatabases connPoolSync cpuProfiler"
					+ " flushRouterConfig fsync invalidateUserCache killAnyCursor killAnySession killop logRotate resync"
					+ " setParameter shutdown touch unlock"},
			{"clusterAdmin", "admin", "clusterManager clusterMonitor hostManager", "any:dropDatabase"},
			{"backup", "admin", "", "cluster:appendOplogNote getParameter listDatabases serverStatus",
					"any:find listCollections listIndexes"},
			{"restore", "admin", "", "cluster:getParameter", "any:bypassDocumentValidation changeCustomData changePassword"
					+ " collMod convertToCapped createCollection createIndex createRole createUser dropCollection dropRole"
					+ " dropUser grantRole insert revokeRole viewRole viewUser"},
			{"readAnyDatabase", "admin", "", "any:" + READ, "cluster:listDatabases"},
			{"readWriteAnyDatabase", "admin", "", "any:" + READ_WRITE, "cluster:listDatabases"},
			{"userAdminAnyDatabase", "admin", "", "any:" + USER_ADMIN,
					"cluster:authSchemaUpgrade invalidateUserCache listDatabases"},
			{"dbAdminAnyDatabase", "admin", "", "any:" + DB_ADMIN, "cluster:listDatabases"},
			{"root", "admin", "readWriteAnyDatabase dbAdminAnyDatabase userAdminAnyDatabase clusterAdmin restore backup"},
	};

	private static final Set<String> COMMANDS = Set.of("createUser", "updateUser", "dropUser", "dropAllUsersFromDatabase",
			"usersInfo", "grantRolesToUser", "revokeRolesFromUser", "createRole", "updateRole", "dropRole",
			"dropAllRolesFromDatabase", "rolesInfo", "grantRolesToRole", "revokeRolesFromRole", "grantPrivilegesToRole",
			"revokePrivilegesFromRole");

	private final StubBackend backend;
	private final SecureRandom random = new SecureRandom();

	StubUsers(StubBackend backend) {
		this.backend = backend;
	}

	boolean handles(String command) {
		return COMMANDS.contains(command);
	}

	synchronized Document handle(String db, String command, Document query) {
		Object name = query.get(command);
		switch (command) {
			case "createUser":
				return createUser(db, String.valueOf(name), query);
			case "updateUser":
				return updateUser(db, String.valueOf(name), query);
			case "dropUser":
				user(db, String.valueOf(name));
				collection("system.users").deleteDocuments(new Document("_id", db + "." + name), 1);
				return StubBackend.ok(new Document());
			case "dropAllUsersFromDatabase":
				return StubBackend.ok(new Document("n", collection("system.users").deleteDocuments(new Document("db", db), 0)));
			case "usersInfo":
				return StubBackend.ok(new Document("users", usersInfo(db, name, query)));
			case "grantRolesToUser":
			case "revokeRolesFromUser": {
				Document user = user(db, String.valueOf(name));
				user.put("roles", changeRoles(roles(user), roleRefs(db, query.get("roles")), command.startsWith("grant")));
				replace("system.users", user);
				return StubBackend.ok(new Document());
			}
			case "createRole":
				return createRole(db, String.valueOf(name), query);
			case "updateRole": {
				Document role = userDefinedRole(db, String.valueOf(name));
				if (query.containsKey("privileges")) {
					role.put("privileges", privileges(query.get("privileges")));
				}
				if (query.containsKey("roles")) {
					role.put("roles", checkCycle(role, roleRefs(db, query.get("roles"))));
				}
				replace("system.roles", role);
				return StubBackend.ok(new Document());
			}
			case "dropRole":
				userDefinedRole(db, String.valueOf(name));
				dropRoles(new Document("_id", db + "." + name));
				return StubBackend.ok(new Document());
			case "dropAllRolesFromDatabase":
				return StubBackend.ok(new Document("n", dropRoles(new Document("db", db))));
			case "rolesInfo":
				return StubBackend.ok(new Document("roles", rolesInfo(db, name, query)));
			case "grantRolesToRole":
			case "revokeRolesFromRole": {
				Document role = userDefinedRole(db, String.valueOf(name));
				List<Document> roles = changeRoles(roles(role), roleRefs(db, query.get("roles")), command.startsWith("grant"));
				role.put("roles", checkCycle(role, roles));
				replace("system.roles", role);
				return StubBackend.ok(new Document());
			}
			case "grantPrivilegesToRole":
			case "revokePrivilegesFromRole": {
				Document role = userDefinedRole(db, String.valueOf(name));
				Map<String, Set<String>> merged = privilegeMap(privileges(role.get("privileges")));
				Map<String, Set<String>> change = privilegeMap(privileges(query.get("privileges")));
				change.forEach((resource, actions) -> {
					if (command.startsWith("grant")) {
						merged.computeIfAbsent(resource, r -> new TreeSet<>()).addAll(actions);
					} else if (merged.containsKey(resource)) {
						merged.get(resource).removeAll(actions);
					}
				});
				role.put("privileges", privilegeList(merged));
				replace("system.roles", role);
				return StubBackend.ok(new Document());
			}
			default:
				throw new MongoServerError(59, "CommandNotFound", "no such command: '" + command + "'");
		}
	}

	// ---- storage ----

	private MongoCollection<?> collection(String name) {
		MongoDatabase admin = backend.resolveDatabase("admin");
		MongoCollection<?> collection = admin.resolveCollection(name, false);
		return collection != null ? collection : admin.createCollectionOrThrowIfExists(name);
	}

	private List<Document> find(String collection, Document filter) {
		List<Document> result = new ArrayList<>();
		MongoCollection<?> found = backend.resolveDatabase("admin").resolveCollection(collection, false);
		if (found != null) {
			found.handleQuery(filter).forEach(document -> result.add(document.clone()));
		}
		return result;
	}

	private void replace(String collection, Document document) {
		collection(collection).updateDocuments(new Document("_id", document.get("_id")), document, ArrayFilters.empty(),
				false, false, NoopOplog.get());
	}

	private Document user(String db, String name) {
		List<Document> users = find("system.users", new Document("_id", db + "." + name));
		if (users.isEmpty()) {
			throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + db + "\"");
		}
		return users.get(0);
	}

	private Document userDefinedRole(String db, String name) {
		if (builtin(db, name) != null) {
			throw new MongoServerError(2, "BadValue", "Cannot update built-in role " + name + "@" + db);
		}
		List<Document> roles = find("system.roles", new Document("_id", db + "." + name));
		if (roles.isEmpty()) {
			throw new MongoServerError(31, "RoleNotFound", "Role \"" + name + "@" + db + "\" not found");
		}
		return roles.get(0);
	}

	/** The definition of a built-in role in a database, or null. */
	private static String[] builtin(String db, String name) {
		for (String[] role : BUILTIN_ROLES) {
			if (role[0].equals(name) && (role[1].isEmpty() || role[1].equals(db))) {
				return role;
			}
		}
		return null;
	}

	private int dropRoles(Document filter) {
		Set<String> dropped = new LinkedHashSet<>();
		find("system.roles", filter).forEach(role -> dropped.add(role.get("role") + "@" + role.get("db")));
		int count = collection("system.roles").deleteDocuments(filter, 0);
		for (String collection : List.of("system.users", "system.roles")) {
			for (Document holder : find(collection, new Document())) {
				List<Document> kept = new ArrayList<>();
				roles(holder).forEach(role -> {
					if (!dropped.contains(role.get("role") + "@" + role.get("db"))) {
						kept.add(role);
					}
				});
				if (kept.size() != roles(holder).size()) {
					holder.put("roles", kept);
					replace(collection, holder);
				}
			}
		}
		return count;
	}

	// ---- users ----

	private Document createUser(String db, String name, Document query) {
		if (!find("system.users", new Document("_id", db + "." + name)).isEmpty()) {
			throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + db + "\" already exists");
		}
		if (!(query.get("pwd") instanceof String) && !db.equals("$external")) {
			throw new MongoServerError(2, "BadValue",
					"Must provide a 'pwd' field for all user documents, except those with '$external' as the user's source db");
		}
		if (!(query.get("roles") instanceof List)) {
			throw new MongoServerError(2, "BadValue", "\"createUser\" command requires a \"roles\" array");
		}
		Document user = new Document("_id", db + "." + name).append("user", name).append("db", db);
		if (query.get("pwd") instanceof String) {
			user.put("credentials", credentials(name, (String) query.get("pwd")));
		}
		if (query.get("customData") instanceof Document) {
			user.put("customData", query.get("customData"));
		}
		user.put("roles", roleRefs(db, query.get("roles")));
		collection("system.users").insertDocuments(List.of(user), true);
		return StubBackend.ok(new Document());
	}

	private Document updateUser(String db, String name, Document query) {
		Document user = user(db, name);
		if (!query.containsKey("pwd") && !query.containsKey("customData") && !query.containsKey("roles")) {
			throw new MongoServerError(2, "BadValue", "Must specify at least one field to update in updateUser");
		}
		if (query.get("pwd") instanceof String) {
			user.put("credentials", credentials(name, (String) query.get("pwd")));
		}
		if (query.containsKey("customData")) {
			user.put("customData", query.get("customData"));
		}
		if (query.containsKey("roles")) {
			user.put("roles", roleRefs(db, query.get("roles")));
		}
		replace("system.users", user);
		return StubBackend.ok(new Document());
	}

	private List<Document> usersInfo(String db, Object which, Document query) {
		List<Document> users = new ArrayList<>();
		if (which instanceof Document && Boolean.TRUE.equals(((Document) which).get("forAllDBs"))) {
			users.addAll(find("system.users", new Document()));
		} else if (which instanceof Number) {
			users.addAll(find("system.users", new Document("db", db)));
		} else {
			for (Document ref : userRefs(db, which)) {
				users.addAll(find("system.users", new Document("_id", ref.get("db") + "." + ref.get("user"))));
			}
		}
		DefaultQueryMatcher matcher = new DefaultQueryMatcher();
		List<Document> result = new ArrayList<>();
		for (Document user : users) {
			if (query.get("filter") instanceof Document && !matcher.matches(user, (Document) query.get("filter"))) {
				continue;
			}
			Document info = new Document("_id", user.get("_id")).append("user", user.get("user")).append("db", user.get("db"));
			if (user.get("customData") != null) {
				info.put("customData", user.get("customData"));
			}
			info.put("roles", roles(user));
			Document credentials = (Document) user.get("credentials");
			info.put("mechanisms", credentials == null ? List.of("external") : new ArrayList<>(credentials.keySet()));
			if (Boolean.TRUE.equals(query.get("showCredentials")) && credentials != null) {
				info.put("credentials", credentials);
			}
			if (Boolean.TRUE.equals(query.get("showPrivileges"))) {
				List<Document> inherited = inheritedRoles(roles(user));
				info.put("inheritedRoles", inherited);
				info.put("inheritedPrivileges", inheritedPrivileges(List.of(), inherited));
			}
			result.add(info);
		}
		return result;
	}

	private static List<Document> userRefs(String db, Object which) {
		List<Document> refs = new ArrayList<>();
		for (Object item : which instanceof List ? (List<?>) which : List.of(which)) {
			if (item instanceof Document) {
				refs.add(new Document("user", ((Document) item).get("user")).append("db", ((Document) item).get("db")));
			} else {
				refs.add(new Document("user", String.valueOf(item)).append("db", db));
			}
		}
		return refs;
	}

	/** The mechanisms of "db.user" for the isMaster saslSupportedMechs field, or null when there is no such user. */
	synchronized List<String> mechanismsOf(String databaseDotUser) {
		List<Document> users = find("system.users", new Document("_id", databaseDotUser));
		if (users.isEmpty() || !(users.get(0).get("credentials") instanceof Document)) {
			return null;
		}
		return new ArrayList<>(((Document) users.get(0).get("credentials")).keySet());
	}

	synchronized List<Document> rolesOf(String user, String db) {
		List<Document> users = find("system.users", new Document("_id", db + "." + user));
		return users.isEmpty() ? List.of() : inheritedRoles(roles(users.get(0)));
	}

	// ---- roles ----

	private Document createRole(String db, String name, Document query) {
		if (builtin(db, name) != null) {
			throw new MongoServerError(51002, "Location51002", "Cannot create roles with the same name as a built-in role");
		}
		if (!find("system.roles", new Document("_id", db + "." + name)).isEmpty()) {
			throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + db + "\" already exists");
		}
		if (!(query.get("privileges") instanceof List) || !(query.get("roles") instanceof List)) {
			throw new MongoServerError(2, "BadValue", "\"createRole\" command requires a \"privileges\" and a \"roles\" array");
		}
		Document role = new Document("_id", db + "." + name).append("role", name).append("db", db)
				.append("privileges", privileges(query.get("privileges")));
		role.put("roles", checkCycle(role, roleRefs(db, query.get("roles"))));
		collection("system.roles").insertDocuments(List.of(role), true);
		return StubBackend.ok(new Document());
	}

	private List<Document> rolesInfo(String db, Object which, Document query) {
		List<Document> definitions = new ArrayList<>();
		if (which instanceof Number) {
			if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
				for (String[] role : BUILTIN_ROLES) {
					if (role[1].isEmpty() || role[1].equals(db)) {
						definitions.add(roleDefinition(db, role[0]));
					}
				}
			}
			definitions.addAll(find("system.roles", new Document("db", db)));
		} else {
			for (Object item : which instanceof List ? (List<?>) which : List.of(which)) {
				Document ref = roleRef(db, item);
				Document definition = roleDefinition(String.valueOf(ref.get("db")), String.valueOf(ref.get("role")));
				if (definition != null) {
					definitions.add(definition);
				}
			}
		}
		Object showPrivileges = query.get("showPrivileges");
		List<Document> result = new ArrayList<>();
		for (Document definition : definitions) {
			List<Document> inherited = inheritedRoles(roles(definition));
			Document info = new Document("role", definition.get("role")).append("db", definition.get("db"))
					.append("isBuiltin", definition.get("_id") == null).append("roles", roles(definition))
					.append("inheritedRoles", inherited);
			if (Boolean.TRUE.equals(showPrivileges) || "asUserFragment".equals(showPrivileges)) {
				info.put("privileges", privileges(definition.get("privileges")));
				info.put("inheritedPrivileges", inheritedPrivileges(privileges(definition.get("privileges")), inherited));
			}
			result.add(info);
		}
		return result;
	}

	/** A role as stored: user-defined from system.roles (with _id), built-in made up from the table (without). */
	private Document roleDefinition(String db, String name) {
		String[] builtin = builtin(db, name);
		if (builtin == null) {
			List<Document> found = find("system.roles", new Document("_id", db + "." + name));
			return found.isEmpty() ? null : found.get(0);
		}
		List<Document> roles = new ArrayList<>();
		for (String sub : builtin[2].split(" ")) {
			if (!sub.isEmpty()) {
				roles.add(new Document("role", sub).append("db", db));
			}
		}
		List<Document> privileges = new ArrayList<>();
		for (int i = 3; i < builtin.length; i++) {
			String[] parts = builtin[i].split(":", 2);
			Document resource = parts[0].equals("cluster") ? new Document("cluster", true)
					: new Document("db", parts[0].equals("db") ? db : "").append("collection", "");
			privileges.add(new Document("resource", resource).append("actions", List.of(parts[1].split(" "))));
		}
		return new Document("role", name).append("db", db).append("roles", roles).append("privileges", privileges);
	}

	/** Every role that the given roles grant, themselves included, each once. */
	private List<Document> inheritedRoles(List<Document> roles) {
		Map<String, Document> seen = new LinkedHashMap<>();
		List<Document> pending = new ArrayList<>(roles);
		while (!pending.isEmpty()) {
			Document role = pending.remove(0);
			String key = role.get("role") + "@" + role.get("db");
			if (seen.putIfAbsent(key, new Document("role", role.get("role")).append("db", role.get("db"))) == null) {
				Document definition = roleDefinition(String.valueOf(role.get("db")), String.valueOf(role.get("role")));
				if (definition != null) {
					pending.addAll(roles(definition));
				}
			}
		}
		return new ArrayList<>(seen.values());
	}

	private List<Document> inheritedPrivileges(List<Document> own, List<Document> inheritedRoles) {
		Map<String, Set<String>> merged = privilegeMap(own);
		for (Document role : inheritedRoles) {
			Document definition = roleDefinition(String.valueOf(role.get("db")), String.valueOf(role.get("role")));
			if (definition != null) {
				privilegeMap(privileges(definition.get("privileges"))).forEach(
						(resource, actions) -> merged.computeIfAbsent(resource, r -> new TreeSet<>()).addAll(actions));
			}
		}
		return privilegeList(merged);
	}

	private List<Document> checkCycle(Document role, List<Document> roles) {
		String self = role.get("role") + "@" + role.get("db");
		for (Document inherited : inheritedRoles(roles)) {
			if (self.equals(inherited.get("role") + "@" + inherited.get("db"))) {
				throw new MongoServerError(17, "InvalidRoleModification",
						"Granting roles to " + self + " would introduce a cycle in the role graph");
			}
		}
		return roles;
	}

	@SuppressWarnings("unchecked")
	private static List<Document> roles(Document holder) {
		Object roles = holder.get("roles");
		return roles instanceof List ? new ArrayList<>((List<Document>) roles) : new ArrayList<>();
	}

	private static List<Document> changeRoles(List<Document> current, List<Document> change, boolean grant) {
		List<Document> result = new ArrayList<>(current);
		for (Document role : change) {
			boolean present = result.stream().anyMatch(r -> r.get("role").equals(role.get("role")) && r.get("db").equals(role.get("db")));
			if (grant && !present) {
				result.add(role);
			} else if (!grant) {
				result.removeIf(r -> r.get("role").equals(role.get("role")) && r.get("db").equals(role.get("db")));
			}
		}
		return result;
	}

	private List<Document> roleRefs(String db, Object roles) {
		List<Document> refs = new ArrayList<>();
		if (roles instanceof List) {
			for (Object item : (List<?>) roles) {
				Document ref = roleRef(db, item);
				if (roleDefinition(String.valueOf(ref.get("db")), String.valueOf(ref.get("role"))) == null) {
					throw new MongoServerError(31, "RoleNotFound", "Could not find role: " + ref.get("role") + "@" + ref.get("db"));
				}
				refs.add(ref);
			}
		}
		return refs;
	}

	private static Document roleRef(String db, Object item) {
		if (item instanceof Document) {
			Document role = (Document) item;
			return new Document("role", String.valueOf(role.get("role"))).append("db", String.valueOf(role.getOrDefault("db", db)));
		}
		return new Document("role", String.valueOf(item)).append("db", db);
	}

	@SuppressWarnings("unchecked")
	private static List<Document> privileges(Object privileges) {
		List<Document> result = new ArrayList<>();
		if (privileges instanceof List) {
			for (Object item : (List<?>) privileges) {
				if (!(item instanceof Document) || !(((Document) item).get("resource") instanceof Document)
						|| !(((Document) item).get("actions") instanceof List)) {
					throw new MongoServerError(2, "BadValue", "A privilege must have a \"resource\" document and an \"actions\" array");
				}
				Document privilege = (Document) item;
				result.add(new Document("resource", privilege.get("resource")).append("actions", new ArrayList<>((List<String>) privilege.get("actions"))));
			}
		}
		return result;
	}

	/** Privileges keyed by their resource (as JSON-like text) with their actions, for merging. */
	@SuppressWarnings("unchecked")
	private static Map<String, Set<String>> privilegeMap(List<Document> privileges) {
		Map<String, Set<String>> map = new LinkedHashMap<>();
		for (Document privilege : privileges) {
			Document resource = (Document) privilege.get("resource");
			String key = resource.containsKey("cluster") ? "cluster" : resource.containsKey("anyResource") ? "anyResource"
					: resource.get("db") + "\u0000" + resource.get("collection");
			map.computeIfAbsent(key, k -> new TreeSet<>()).addAll((List<String>) privilege.get("actions"));
		}
		return map;
	}

	private static List<Document> privilegeList(Map<String, Set<String>> map) {
		List<Document> list = new ArrayList<>();
		map.forEach((key, actions) -> {
			if (actions.isEmpty()) {
				return;
			}
			Document resource;
			if (key.equals("cluster")) {
				resource = new Document("cluster", true);
			} else if (key.equals("anyResource")) {
				resource = new Document("anyResource", true);
			} else {
				String[] parts = key.split("\u0000", 2);
				resource = new Document("db", parts[0]).append("collection", parts[1]);
			}
			list.add(new Document("resource", resource).append("actions", new ArrayList<>(actions)));
		});
		return list;
	}

	// ---- SCRAM credentials and authentication ----

	private Document credentials(String user, String password) {
		return new Document("SCRAM-SHA-1", scramCredential("SHA-1", md5Hex(user + ":mongo:" + password), 10000, 16))
				.append("SCRAM-SHA-256", scramCredential("SHA-256", password, 15000, 28));
	}

	private Document scramCredential(String hash, String password, int iterations, int saltLength) {
		byte[] salt = new byte[saltLength];
		random.nextBytes(salt);
		byte[] salted = saltedPassword(hash, password, salt, iterations);
		Base64.Encoder base64 = Base64.getEncoder();
		return new Document("iterationCount", iterations).append("salt", base64.encodeToString(salt))
				.append("storedKey", base64.encodeToString(digest(hash, hmac(hash, salted, "Client Key"))))
				.append("serverKey", base64.encodeToString(hmac(hash, salted, "Server Key")));
	}

	/** One SCRAM exchange on a connection, between saslStart and the last saslContinue. */
	static final class ScramConversation {
		String user;
		String database;
		String hash;
		Document credential;
		String clientFirstBare;
		String serverFirst;
		String nonce;
		boolean verified;
	}

	synchronized Document saslStart(StubBackend.Client client, String db, Document query) {
		String mechanism = String.valueOf(query.get("mechanism"));
		if (!mechanism.equals("SCRAM-SHA-1") && !mechanism.equals("SCRAM-SHA-256")) {
			throw new MongoServerError(2, "MechanismUnavailable", "Received authentication for mechanism " + mechanism
					+ " which is not enabled");
		}
		String clientFirst = new String(payload(query), StandardCharsets.UTF_8);
		ScramConversation conversation = new ScramConversation();
		conversation.hash = mechanism.equals("SCRAM-SHA-1") ? "SHA-1" : "SHA-256";
		conversation.clientFirstBare = clientFirst.substring(clientFirst.indexOf(",", clientFirst.indexOf(",") + 1) + 1);
		Map<String, String> fields = scramFields(conversation.clientFirstBare);
		conversation.user = fields.getOrDefault("n", "").replace("=2C", ",").replace("=3D", "=");
		conversation.database = db;
		List<Document> users = find("system.users", new Document("_id", db + "." + conversation.user));
		Document credentials = users.isEmpty() ? null : (Document) users.get(0).get("credentials");
		conversation.credential = credentials == null ? null : (Document) credentials.get(mechanism);
		byte[] serverNonce = new byte[24];
		random.nextBytes(serverNonce);
		conversation.nonce = fields.get("r") + Base64.getEncoder().encodeToString(serverNonce);
		Document credential = conversation.credential;
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		conversation.serverFirst = "r=" + conversation.nonce + ",s="
				+ (credential == null ? Base64.getEncoder().encodeToString(salt) : credential.get("salt"))
				+ ",i=" + (credential == null ? 10000 : credential.get("iterationCount"));
		client.conversation = conversation;
		return StubBackend.ok(new Document("conversationId", 1).append("done", false)
				.append("payload", new BinData(conversation.serverFirst.getBytes(StandardCharsets.UTF_8))));
	}

	synchronized Document saslContinue(StubBackend.Client client, Document query) {
		ScramConversation conversation = client.conversation;
		if (conversation == null) {
			throw new MongoServerError(17, "ProtocolError", "No SASL session state found");
		}
		if (conversation.verified) {
			client.conversation = null;
			return StubBackend.ok(new Document("conversationId", 1).append("done", true).append("payload", new BinData(new byte[0])));
		}
		String clientFinal = new String(payload(query), StandardCharsets.UTF_8);
		Map<String, String> fields = scramFields(clientFinal);
		String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
		String authMessage = conversation.clientFirstBare + "," + conversation.serverFirst + "," + withoutProof;
		Document credential = conversation.credential;
		boolean valid = false;
		byte[] serverSignature = null;
		if (credential != null && conversation.nonce.equals(fields.get("r")) && fields.get("p") != null) {
			Base64.Decoder base64 = Base64.getDecoder();
			byte[] storedKey = base64.decode(String.valueOf(credential.get("storedKey")));
			byte[] signature = hmac(conversation.hash, storedKey, authMessage);
			byte[] proof = base64.decode(fields.get("p"));
			if (proof.length == signature.length) {
				byte[] clientKey = new byte[proof.length];
				for (int i = 0; i < proof.length; i++) {
					clientKey[i] = (byte) (proof[i] ^ signature[i]);
				}
				valid = MessageDigest.isEqual(digest(conversation.hash, clientKey), storedKey);
			}
			serverSignature = hmac(conversation.hash, base64.decode(String.valueOf(credential.get("serverKey"))), authMessage);
		}
		if (!valid) {
			client.conversation = null;
			throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
		}
		conversation.verified = true;
		client.user = conversation.user;
		client.userDatabase = conversation.database;
		Document options = query.get("options") instanceof Document ? (Document) query.get("options") : new Document();
		boolean done = Boolean.TRUE.equals(options.get("skipEmptyExchange"));
		if (done) {
			client.conversation = null;
		}
		return StubBackend.ok(new Document("conversationId", 1).append("done", done).append("payload",
				new BinData(("v=" + Base64.getEncoder().encodeToString(serverSignature)).getBytes(StandardCharsets.UTF_8))));
	}

	private static byte[] payload(Document query) {
		Object payload = query.get("payload");
		if (payload instanceof BinData) {
			return ((BinData) payload).getData();
		}
		return payload instanceof byte[] ? (byte[]) payload : String.valueOf(payload).getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> scramFields(String message) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String part : message.split(",")) {
			int equals = part.indexOf('=');
			if (equals > 0) {
				fields.put(part.substring(0, equals), part.substring(equals + 1));
			}
		}
		return fields;
	}

	private static byte[] saltedPassword(String hash, String password, byte[] salt, int iterations) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hash.replace("-", ""));
			int bits = hash.equals("SHA-1") ? 160 : 256;
			return factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, bits)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(String hash, byte[] key, String text) {
		try {
			String algorithm = "Hmac" + hash.replace("-", "");
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(String hash, byte[] data) {
		try {
			return MessageDigest.getInstance(hash).digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5Hex(String text) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return hex.toString();
	}
}
