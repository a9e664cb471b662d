/*
 * Parses mongodump-style options and rejects unsupported combinations, then connects and walks the
 * chosen databases and their collections in name order. For each collection it writes the metadata
 * and raw BSON documents to a folder of files, to stdout, or as N/D/E frames in one archive
 * stream. It then adds users and roles and the oplog entries captured since the start, when asked.
 * The client, archive stream and folder set by dump() and openTarget() are shared by every later
 * write.
 */
package stubs.tools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.conversions.Bson;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import stubs.tools.ToolSupport.ToolException;

/**
 * Stand-in for MongoDB's mongodump tool, which has no package here (own code on the Java driver):
 * dumps a server, a database or a collection (with a query) to a folder of
 * &lt;db&gt;/&lt;collection&gt;.bson + .metadata.json files or to one archive file of the stand-in's
 * own format (see {@link ToolSupport}), optionally gzipped, with users and roles and the oplog,
 * and logs the tool's lines ("writing ...", progress bars, "done dumping ..."). Started by the
 * launcher script stubs/bin/mongodump.
 */
public final class MongoDump {

	static final String[][] OPTIONS = {
			{"out", "o", "value", "output directory, or '-' for stdout (default 'dump')"},
			{"query", "q", "value", "query filter, as Extended JSON"},
			{"queryFile", "", "value", "path to a file containing a query filter (Extended JSON)"},
			{"excludeCollection", "", "list", "collection to exclude from the dump (may be given several times)"},
			{"excludeCollectionsWithPrefix", "", "list", "exclude all collections from the dump that have the given prefix"},
			{"forceTableScan", "", "flag", "force a table scan (the stand-in always scans)"},
			{"dumpDbUsersAndRoles", "", "flag", "dump user and role definitions for the specified database"},
			{"oplog", "", "flag", "use oplog for taking a point-in-time snapshot"},
			{"viewsAsCollections", "", "flag", "dump views as normal collections with their produced data"},
	};

	private final ToolSupport.Options options;
	private MongoClient client;
	private OutputStream archive;
	private Path folder;
	private final boolean gzip;

	private MongoDump(ToolSupport.Options options) {
		this.options = options;
		this.gzip = options.has("gzip");
	}

	public static void main(String[] args) {
		ToolSupport.run(() -> new MongoDump(ToolSupport.parse(args, ToolSupport.CONNECTION_OPTIONS, OPTIONS)).dump());
	}

	private void dump() {
		if (options.has("help")) {
			ToolSupport.printHelp("mongodump", "<options> <connection-string>", ToolSupport.CONNECTION_OPTIONS, OPTIONS);
			return;
		}
		if (options.has("version")) {
			ToolSupport.printVersion("mongodump");
			return;
		}
		String db = options.get("db");
		String collection = options.get("collection");
		if (!options.positional.isEmpty() && options.get("uri") == null) {
			options.values.put("uri", List.of(options.positional.get(0)));
		}
		if (collection != null && db == null) {
			throw new ToolException("cannot dump a collection without a specified database");
		}
		if ((options.has("query") || options.has("queryFile")) && collection == null) {
			throw new ToolException("cannot dump using a query without a specified collection");
		}
		if (options.has("oplog") && db != null) {
			throw new ToolException("bad option: --oplog mode only supported on full dumps");
		}
		if (options.has("dumpDbUsersAndRoles") && db == null) {
			throw new ToolException("bad option: must specify a database when running with dumpDbUsersAndRoles");
		}
		Document filter = filter();
		try (MongoClient connected = ToolSupport.connect(options, "mongodump")) {
			client = connected;
			openTarget();
			long oplogStart = options.has("oplog") ? oplogCount() : 0;
			List<String> databases = new ArrayList<>();
			if (db != null) {
				databases.add(db);
			} else {
				for (String name : client.listDatabaseNames()) {
					if (!name.equals("local")) {
						databases.add(name);
					}
				}
			}
			for (String database : databases) {
				dumpDatabase(database, collection, filter);
				if (options.has("dumpDbUsersAndRoles")) {
					Document byDatabase = new Document("db", database);
					dumpDocuments(database, "$admin.system.users", metadata("$admin.system.users", "collection", new Document(), List.of()),
							client.getDatabase("admin").getCollection("system.users", RawBsonDocument.class), byDatabase);
					dumpDocuments(database, "$admin.system.roles", metadata("$admin.system.roles", "collection", new Document(), List.of()),
							client.getDatabase("admin").getCollection("system.roles", RawBsonDocument.class), byDatabase);
				}
			}
			if (options.has("oplog")) {
				dumpOplog(oplogStart);
			}
			if (archive != null) {
				archive.close();
			}
		} catch (IOException e) {
			throw new ToolException(e.getMessage());
		}
	}

	private Document filter() {
		try {
			if (options.get("queryFile") != null) {
				return ToolSupport.fromJson(new String(Files.readAllBytes(Paths.get(options.get("queryFile"))), StandardCharsets.UTF_8));
			}
			return options.get("query") == null ? new Document() : ToolSupport.fromJson(options.get("query"));
		} catch (IOException e) {
			throw new ToolException("error reading queryFile: " + e.getMessage());
		} catch (RuntimeException e) {
			throw new ToolException("error parsing query as Extended JSON: " + e.getMessage());
		}
	}

	private void openTarget() throws IOException {
		if (options.has("archive")) {
			String file = options.get("archive");
			OutputStream out = file.isEmpty() || file.equals("-") ? System.out : Files.newOutputStream(Paths.get(file));
			archive = new BufferedOutputStream(gzip ? new GZIPOutputStream(out) : out);
			archive.write(ToolSupport.ARCHIVE_MAGIC);
		} else {
			String out = options.get("out") == null ? "dump" : options.get("out");
			if (!out.equals("-")) {
				folder = Paths.get(out);
			} else if (options.get("collection") == null) {
				throw new ToolException("can only dump a single collection to stdout");
			}
		}
	}

	private void dumpDatabase(String database, String onlyCollection, Document filter) throws IOException {
		MongoDatabase db = client.getDatabase(database);
		List<Document> collections = db.listCollections().into(new ArrayList<>());
		if (onlyCollection != null) {
			collections.removeIf(info -> !onlyCollection.equals(info.getString("name")));
			if (collections.isEmpty()) {
				collections.add(new Document("name", onlyCollection).append("type", "collection").append("options", new Document()));
			}
		}
		collections.sort((a, b) -> a.getString("name").compareTo(b.getString("name")));
		for (Document info : collections) {
			String name = info.getString("name");
			if (excluded(database, name)) {
				continue;
			}
			Document collectionOptions = info.get("options", Document.class) == null ? new Document() : info.get("options", Document.class);
			boolean view = "view".equals(info.getString("type"));
			if (view && !options.has("viewsAsCollections")) {
				writeMetadataOnly(database, name, metadata(name, "view", collectionOptions, List.of()));
				continue;
			}
			List<Document> indexes = new ArrayList<>();
			if (!view) {
				for (Document index : db.getCollection(name).listIndexes()) {
					index.remove("ns");
					indexes.add(index);
				}
			}
			Document metadata = metadata(name, "collection", view ? new Document() : collectionOptions, indexes);
			Object uuid = info.get("info") instanceof Document ? ((Document) info.get("info")).get("uuid") : null;
			if (uuid instanceof java.util.UUID) {
				metadata.put("uuid", uuid.toString().replace("-", ""));
			}
			dumpDocuments(database, name, metadata, db.getCollection(name, RawBsonDocument.class), filter);
		}
	}

	/**
	 * System collections other than system.js (and the users and roles of the admin database) are
	 * the server's own; views are dumped as their definition.
	 */
	private boolean excluded(String database, String name) {
		if (name.startsWith("system.") && !name.equals("system.js")
				&& !(database.equals("admin") && (name.equals("system.users") || name.equals("system.roles")))) {
			return true;
		}
		if (options.all("excludeCollection").contains(name)) {
			return true;
		}
		return options.all("excludeCollectionsWithPrefix").stream().anyMatch(name::startsWith);
	}

	private static Document metadata(String name, String type, Document collectionOptions, List<Document> indexes) {
		return new Document("options", collectionOptions).append("indexes", indexes).append("collectionName", name)
				.append("type", type);
	}

	private void writeMetadataOnly(String database, String name, Document metadata) throws IOException {
		String namespace = database + "." + name;
		ToolSupport.log("writing " + namespace + " metadata to " + describe(database, name, ".metadata.json"));
		if (archive != null) {
			ToolSupport.writeFrame(archive, 'N', new Document("db", database).append("collection", name).append("metadata", metadata).append("count", 0L));
			ToolSupport.writeFrame(archive, 'E', new Document("db", database).append("collection", name).append("count", 0L));
		} else if (folder != null) {
			writeMetadataFile(database, name, metadata);
		}
		ToolSupport.log("done dumping " + namespace + " (0 documents)");
	}

	private void writeMetadataFile(String database, String name, Document metadata) throws IOException {
		Path file = folder.resolve(fileName(database)).resolve(fileName(name) + ".metadata.json" + (gzip ? ".gz" : ""));
		Files.createDirectories(file.getParent());
		try (OutputStream out = open(file)) {
			out.write(ToolSupport.toJson(metadata).getBytes(StandardCharsets.UTF_8));
		}
	}

	private OutputStream open(Path file) throws IOException {
		OutputStream out = Files.newOutputStream(file);
		return new BufferedOutputStream(gzip ? new GZIPOutputStream(out) : out);
	}

	private String describe(String database, String name, String suffix) {
		if (archive != null) {
			String file = options.get("archive");
			return file.isEmpty() || file.equals("-") ? "archive on stdout" : "archive '" + file + "'";
		}
		if (folder == null) {
			return "stdout";
		}
		return folder.resolve(fileName(database)).resolve(fileName(name) + suffix + (gzip ? ".gz" : "")).toString();
	}

	/** A database or collection name as a file name: the characters that paths give a meaning to are %-escaped. */
	static String fileName(String name) {
		return name.replace("%", "%25").replace("/", "%2F").replace("\\", "%5C");
	}

	private void dumpDocuments(String database, String name, Document metadata, MongoCollection<RawBsonDocument> collection, Bson filter)
			throws IOException {
		String namespace = database + "." + name;
		ToolSupport.log("writing " + namespace + " to " + describe(database, name, ".bson"));
		long expected = collection.countDocuments(filter);
		ToolSupport.Progress progress = new ToolSupport.Progress(namespace, expected, false);
		long count = 0;
		OutputStream out;
		if (archive != null) {
			ToolSupport.writeFrame(archive, 'N', new Document("db", database).append("collection", name).append("metadata", metadata).append("count", expected));
			out = archive;
		} else if (folder != null) {
			writeMetadataFile(database, name, metadata);
			out = open(folder.resolve(fileName(database)).resolve(fileName(name) + ".bson" + (gzip ? ".gz" : "")));
		} else {
			out = new BufferedOutputStream(System.out);
		}
		try {
			for (RawBsonDocument document : collection.find(filter).noCursorTimeout(true)) {
				if (archive != null) {
					ToolSupport.writeFrame(archive, 'D', ToolSupport.bytesOf(document));
				} else {
					out.write(ToolSupport.bytesOf(document));
				}
				count++;
				progress.advance(1);
			}
		} finally {
			if (archive != null) {
				ToolSupport.writeFrame(archive, 'E', new Document("db", database).append("collection", name).append("count", count));
			} else {
				out.flush();
				if (folder != null) {
					out.close();
				}
			}
		}
		progress.finish();
		ToolSupport.log("done dumping " + namespace + " (" + count + " document" + (count == 1 ? "" : "s") + ")");
	}

	private long oplogCount() {
		if (!client.getDatabase("local").listCollectionNames().into(new ArrayList<>()).contains("oplog.rs")) {
			throw new ToolException("error getting oplog start: this server keeps no oplog (it is not a member of a replica set)");
		}
		return client.getDatabase("local").getCollection("oplog.rs").countDocuments();
	}

	/** Writes the oplog entries made while the dump ran: oplog.bson beside the databases, or the archive's "oplog". */
	private void dumpOplog(long start) throws IOException {
		MongoCollection<RawBsonDocument> oplog = client.getDatabase("local").getCollection("oplog.rs", RawBsonDocument.class);
		ToolSupport.log("writing captured oplog to " + (archive != null ? describe("", "oplog", "") : folder.resolve("oplog.bson" + (gzip ? ".gz" : ""))));
		long count = 0;
		OutputStream out;
		if (archive != null) {
			ToolSupport.writeFrame(archive, 'N', new Document("db", "").append("collection", "oplog").append("metadata", new Document()).append("count", 0L));
			out = archive;
		} else {
			Files.createDirectories(folder);
			out = open(folder.resolve("oplog.bson" + (gzip ? ".gz" : "")));
		}
		// The entries written are those past the first start entries in natural order, counted at
		// the beginning of the dump; mongodump instead selects entries by the timestamp it read at
		// the start.
		for (RawBsonDocument entry : oplog.find().skip((int) start)) {
			if (archive != null) {
				ToolSupport.writeFrame(archive, 'D', ToolSupport.bytesOf(entry));
			} else {
				out.write(ToolSupport.bytesOf(entry));
			}
			count++;
		}
		if (archive != null) {
			ToolSupport.writeFrame(archive, 'E', new Document("db", "").append("collection", "oplog").append("count", count));
		} else {
			out.close();
		}
		ToolSupport.log("\tdumped " + count + " oplog entr" + (count == 1 ? "y" : "ies"));
	}
}
