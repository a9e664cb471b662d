/*
 * Runs SQL statements and generated query code against a MongoTestServer whose shop.orders
 * collection is seeded with four order documents before each test. Each test repoints user.home at
 * a temporary directory, so the app's setup calls read and write there, and the property is put
 * back afterwards. StatementList.parse splits a script, get picks a statement, and toSource turns
 * it into a CollectionSource. That source is either run through read or handed to a code
 * generator.
 */
package t3.utils.bson.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import t3.utils.codegen.CodeGeneratorFactory;
import t3.utils.connman.Connection3;
import t3.utils.connman.MongoTestServer;
import t3.utils.query.model.CollectionSource;
import t3.utils.settings.AppSettings;

/**
 * The jobs of the SQL tab and of the Query Code tabs against an in-memory server: SQL statements
 * run as MongoDB queries, and a query written as Ruby and Python code.
 */
class SqlQueryJobTest {
	@TempDir
	Path home;
	/**
	 * The real user.home, kept so stop can restore it for the tests that follow.
	 */
	private String userHome;
	private MongoTestServer server;
	private Connection3 connection;

	@BeforeEach
	void start() throws Exception {
		userHome = System.getProperty("user.home");
		// Must come before the app setup calls, so that they work under the temporary home.
		System.setProperty("user.home", home.toString());
		AppInfo.initialize();
		AppSettings.load();
		AppInfo.refreshLicense();
		server = new MongoTestServer();
		connection = server.connection("Local").getConnection();
		// One pen has no price, which the count(price) column in sqlStatementsRunAsMongoQueries
		// depends on.
		connection.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(
				new Document("item", "pen").append("qty", 5).append("price", 1.5),
				new Document("item", "pad").append("qty", 2).append("price", 3),
				new Document("item", "pen").append("qty", 1),
				new Document("item", "ink").append("qty", 8).append("price", 12)));
	}

	@AfterEach
	void stop() {
		connection.close();
		server.close();
		System.setProperty("user.home", userHome);
	}

	/**
	 * Reads every document of the source into a list, which can then be compared with a list of
	 * expected BasicDBObjects as a whole. The cursor is closed even when a cast fails.
	 */
	private static List<BasicDBObject> read(CollectionSource source) {
		List<BasicDBObject> documents = new ArrayList<>();
		try (Cursor cursor = source.open(0, 0)) {
			cursor.forEachRemaining(document -> documents.add((BasicDBObject) document));
		}
		return documents;
	}

	@Test
	void sqlStatementsRunAsMongoQueries() throws Exception {
		String script = "select item, qty from orders where qty >= 2 and item like 'p%' order by qty desc;\n"
				+ "select item, count(*) as n, sum(qty) as total, count(price) from orders group by item order by total desc limit 2";
		// get takes a character offset in the script, not an index: 0 falls in the first statement
		// and script.length() in the second.
		StatementList statements = StatementList.parse(script);

		// qty >= 2 and item like 'p%' keeps pen 5 and pad 2 but drops pen 1, and the descending
		// sort puts 5 first. No _id appears because the selected columns become a projection.
		assertEquals(Arrays.asList(new BasicDBObject("item", "pen").append("qty", 5), new BasicDBObject("item", "pad").append("qty", 2)),
				read(statements.get(0).toSource(connection, "shop")));
		// Grouping gives ink n=1 total 8, pen n=2 total 6 and pad n=1 total 2. "limit 2" keeps ink
		// and pen. count(price) is named count_price, and for pen it is 1 because one pen lacks a
		// price.
		assertEquals(Arrays.asList(
				new BasicDBObject("item", "ink").append("n", 1).append("total", 8).append("count_price", 1),
				new BasicDBObject("item", "pen").append("n", 2).append("total", 6).append("count_price", 1)),
				read(statements.get(script.length()).toSource(connection, "shop")));
	}

	@Test
	void queryIsWrittenAsRubyAndPythonCode() throws Exception {
		CollectionSource source = StatementList.parse("select item from orders where price > 2 order by item limit 5").get(0)
				.toSource(connection, "shop");

		// Ruby code is a feature of the licence, which the trial holds.
		String refused = CodeGeneratorFactory.forLanguage("ruby").generate(source);
		// Before startEvaluation the Ruby generator returns a refusal text instead of code.
		assertTrue(refused.startsWith("Query Code Generation for Ruby is not available"), refused);
		AppInfo.startEvaluation();
		// Line separators are turned into \n so the expected text holds on every platform.
		String ruby = CodeGeneratorFactory.forLanguage("Ruby").generate(source).replace(System.lineSeparator(), "\n");
		assertTrue(ruby.startsWith("# Requires: Ruby v2.0+ and Mongo driver (gem install mongo)\nrequire \"mongo\"\n\n"
				+ "client = Mongo::Client.new([\"host:port\"], :database => \"shop\")\ncollection = client[:orders]\n"), ruby);
		// _id is projected out because it was not selected, and the price > 2 filter, item sort
		// and limit 5 carry over from the SQL.
		assertTrue(ruby.contains("query = {\n    \"price\" => {\n        \"$gt\" => 2\n    }\n}\n\n"
				+ "cursor = collection.find(query).projection({\n    \"_id\" => 0,\n    \"item\" => 1\n})"
				+ ".sort({\n    \"item\" => 1\n}).limit(5)\n"), ruby);

		String python = CodeGeneratorFactory.forLanguage("Python").generate(source).replace(System.lineSeparator(), "\n");
		assertTrue(python.startsWith("# Requires: Python 3 and PyMongo (pip install pymongo)\nfrom pymongo import MongoClient\n\n"
				+ "client = MongoClient(\"mongodb://host:port/\")\ndatabase = client[\"shop\"]\ncollection = database[\"orders\"]\n"), python);
		// Python takes the sort as a list of (field, direction) pairs and passes the projection,
		// sort and limit as keyword arguments to find.
		assertTrue(python.contains("sort = [ (\"item\", 1) ]\n\ncursor = collection.find(query, projection = projection, sort = sort, limit = 5)\n"
				+ "\nfor document in cursor:\n    print(document)\n"), python);
	}
}
