package stubs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.bson.Document;
import org.junit.jupiter.api.*;
import com.mongodb.*;
import com.mongodb.client.MongoDatabase;

class StubsScratchTest {
	static MongoStubServer server;
	static MongoClient client;

	@BeforeAll static void start() { server = MongoStubServer.start(0); client = new MongoClient("127.0.0.1", server.getPort()); }
	@AfterAll static void stop() { client.close(); server.stop(); }

	@Test void views() {
		MongoDatabase db = client.getDatabase("v");
		db.getCollection("src").insertMany(List.of(new Document("a", 1), new Document("a", 2), new Document("a", 3)));
		db.runCommand(new Document("create", "big").append("viewOn", "src").append("pipeline", List.of(new Document("$match", new Document("a", new Document("$gte", 2))))));
		List<Document> colls = db.listCollections().into(new ArrayList<>());
		System.out.println(colls);
		assertEquals(2, db.getCollection("big").countDocuments());
		assertEquals(1, db.getCollection("big").find(new Document("a", 3)).into(new ArrayList<>()).size());
		assertEquals(2, db.getCollection("big").find().batchSize(1).into(new ArrayList<>()).size());
		System.out.println(db.getCollection("big").distinct("a", Integer.class).into(new ArrayList<>()));
		db.runCommand(new Document("collMod", "big").append("pipeline", List.of()));
		assertEquals(3, db.getCollection("big").countDocuments());
		db.getCollection("big").drop();
		System.out.println(db.listCollectionNames().into(new ArrayList<>()));
		DB legacy = client.getDB("v");
		legacy.getCollection("system.js").update(new BasicDBObject("_id", "f"), new BasicDBObject("_id", "f").append("value", new org.bson.types.Code("function(){return 1}")), true, false);
		legacy.getCollection("system.js").insert(new BasicDBObject("_id", "g").append("value", new org.bson.types.Code("function(){return 2}")));
		System.out.println(legacy.getCollection("system.js").find().toArray());
		legacy.getCollection("system.js").remove(new BasicDBObject("_id", new BasicDBObject("$in", List.of("f"))));
		assertEquals(1, legacy.getCollection("system.js").count());
		System.out.println(db.listCollectionNames().into(new ArrayList<>()));
	}

	@Test void capped() {
		MongoDatabase db = client.getDatabase("c");
		db.createCollection("cap", new com.mongodb.client.model.CreateCollectionOptions().capped(true).sizeInBytes(100000).maxDocuments(3));
		for (int i = 0; i < 5; i++) db.getCollection("cap").insertOne(new Document("i", i));
		System.out.println(db.getCollection("cap").find().into(new ArrayList<>()));
		assertEquals(3, db.getCollection("cap").countDocuments());
		db.createCollection("val", new com.mongodb.client.model.CreateCollectionOptions().validationOptions(new com.mongodb.client.model.ValidationOptions().validator(new Document("a", new Document("$exists", true)))));
		db.getCollection("val").insertOne(new Document("a", 1));
		assertThrows(MongoException.class, () -> db.getCollection("val").insertOne(new Document("b", 1)));
		System.out.println(db.listCollections().into(new ArrayList<>()));
	}

	@Test void users() {
		MongoDatabase db = client.getDatabase("u");
		db.runCommand(new Document("createRole", "r1").append("privileges", List.of(new Document("resource", new Document("db", "u").append("collection", "c")).append("actions", List.of("find")))).append("roles", List.of("read")));
		db.runCommand(new Document("createUser", "bob").append("pwd", "secret").append("roles", List.of("r1", new Document("role", "readWrite").append("db", "u"))).append("customData", new Document("x", 1)));
		System.out.println(db.runCommand(new Document("usersInfo", 1)));
		System.out.println(db.runCommand(new Document("usersInfo", new Document("user", "bob").append("db", "u")).append("showPrivileges", true)));
		db.runCommand(new Document("revokeRolesFromUser", "bob").append("roles", List.of("readWrite")));
		db.runCommand(new Document("grantPrivilegesToRole", "r1").append("privileges", List.of(new Document("resource", new Document("db", "u").append("collection", "c")).append("actions", List.of("insert")))));
		System.out.println(client.getDB("u").command(new BasicDBObject("rolesInfo", 1).append("showBuiltinRoles", true).append("showPrivileges", true)));
		assertThrows(MongoCommandException.class, () -> db.runCommand(new Document("grantRolesToRole", "read").append("roles", List.of("r1"))));
		for (String mech : List.of("SCRAM-SHA-1", "SCRAM-SHA-256", "")) {
			MongoCredential cred = mech.equals("SCRAM-SHA-1") ? MongoCredential.createScramSha1Credential("bob", "u", "secret".toCharArray())
				: mech.equals("SCRAM-SHA-256") ? MongoCredential.createScramSha256Credential("bob", "u", "secret".toCharArray()) : MongoCredential.createCredential("bob", "u", "secret".toCharArray());
			try (MongoClient c2 = new MongoClient(new ServerAddress("127.0.0.1", server.getPort()), cred, MongoClientOptions.builder().build())) {
				System.out.println(c2.getDatabase("u").runCommand(new Document("connectionStatus", 1)));
			}
		}
		try (MongoClient c3 = new MongoClient(new ServerAddress("127.0.0.1", server.getPort()), MongoCredential.createCredential("bob", "u", "wrong".toCharArray()), MongoClientOptions.builder().serverSelectionTimeout(2000).build())) {
			assertThrows(MongoException.class, () -> c3.getDatabase("u").runCommand(new Document("ping", 1)));
		}
		db.runCommand(new Document("dropRole", "r1"));
		System.out.println(db.runCommand(new Document("usersInfo", "bob")));
		db.runCommand(new Document("dropUser", "bob"));
		System.out.println(client.getDatabase("admin").listCollectionNames().into(new ArrayList<>()));
	}

	@Test void mapReduce() throws Exception {
		MongoDatabase db = client.getDatabase("m");
		for (int i = 0; i < 10; i++) db.getCollection("in").insertOne(new Document("k", "k" + (i % 3)).append("v", i));
		DBCollection in = client.getDB("m").getCollection("in");
		MapReduceCommand cmd = new MapReduceCommand(in, "function(){ emit(this.k, this.v * factor); }", "function(k, vs){ return Array.sum(vs); }", null, MapReduceCommand.OutputType.INLINE, new BasicDBObject("v", new BasicDBObject("$gte", 1)));
		cmd.setScope(Map.of("factor", 2));
		cmd.setFinalize("function(k, v){ return {total: v}; }");
		MapReduceOutput out = in.mapReduce(cmd);
		System.out.println(out.results());
		MapReduceCommand cmd2 = new MapReduceCommand(in, "function(){ emit(this.k, 1); }", "function(k, vs){ return Array.sum(vs); }", "out", MapReduceCommand.OutputType.REPLACE, null);
		in.mapReduce(cmd2);
		in.mapReduce(new MapReduceCommand(in, "function(){ emit(this.k, 1); }", "function(k, vs){ return Array.sum(vs); }", "out", MapReduceCommand.OutputType.REDUCE, null));
		System.out.println(db.getCollection("out").find().into(new ArrayList<>()));
		MapReduceCommand cmd3 = new MapReduceCommand(in, "function(){ emit(this._id, 1); }", "function(k, vs){ return 1; }", "out2", MapReduceCommand.OutputType.MERGE, null);
		cmd3.setOutputDB("other");
		System.out.println(in.mapReduce(cmd3).getOutputCollection().count());
		// long job, killed
		Thread t = new Thread(() -> {
			try { in.mapReduce(new MapReduceCommand(in, "function(){ while(true){} }", "function(k, vs){ return 1; }", null, MapReduceCommand.OutputType.INLINE, null)); System.out.println("NOT KILLED"); }
			catch (Exception e) { System.out.println("killed: " + e.getMessage()); }
		});
		t.start();
		Thread.sleep(1500);
		Document ops = client.getDatabase("admin").runCommand(new Document("currentOp", 1).append("op", "command"));
		System.out.println(ops.toJson());
		Object opid = null;
		for (Document op : ops.getList("inprog", Document.class)) if (((Document) op.get("command")).containsKey("mapreduce") || ((Document) op.get("command")).containsKey("mapReduce")) opid = op.get("opid");
		assertNotNull(opid);
		System.out.println(client.getDatabase("admin").runCommand(new Document("killOp", 1).append("op", opid)));
		t.join(5000);
		assertFalse(t.isAlive());
		System.out.println(client.getDatabase("admin").aggregate(List.of(new Document("$currentOp", new Document("allUsers", true).append("idleConnections", true)), new Document("$project", new Document("desc", 1).append("op", 1)))).into(new ArrayList<>()));
		System.out.println(client.getDatabase("admin").runCommand(new Document("getParameter", 1).append("featureCompatibilityVersion", 1)));
	}
}
