package stubs.tools;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.BsonDocument;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.RawBsonDocument;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertManyOptions;
import com.mongodb.client.model.ReplaceOptions;

import stubs.tools.ToolSupport.ToolException;

/**
 * Stand-in for MongoDB's mongorestore tool, which has no package here (own code on the Java
 * driver): restores a mongodump folder (a dump root, one database's folder or one .bson file) or an
 * archive of the mongodump stand-in, gzipped or not, with namespace filters and renames
 * (--nsInclude/--nsExclude/--nsFrom/--nsTo, --db/--collection), collection options, indexes, users
 * and roles and the oplog, and logs the tool's lines ("restoring ...", progress bars, "finished
 * restoring ...", the final count). Started by the launcher script stubs/bin/mongorestore.
 */
public final class MongoRestore {

	static final String[][] OPTIONS = {
			{"dir", "", "value", "input directory, use '-' for stdin"},
			{"nsInclude", "", "list", "include matching namespaces (wildcard * and $variables$ allowed)"},
			{"nsExclude", "", "list", "exclude matching namespaces"},
			{"nsFrom", "", "list", "rename matching namespaces, must have matching nsTo"},
			{"nsTo", "", "list", "rename matched namespaces, must have matching nsFrom"},
			{"drop", "", "flag", "drop each collection before import"},
			{"dryRun", "", "flag", "view summary without importing anything"},
			{"oplogReplay", "", "flag", "replay oplog for point-in-time restore"},
			{"oplogLimit", "", "value", "only include oplog entries before the provided Timestamp (seconds[:ordinal])"},
			{"keepIndexVersion", "", "flag", "don't update index version"},
			{"noIndexRestore", "", "flag", "don't restore indexes"},
			{"noOptionsRestore", "", "flag", "don't restore collection options"},
			{"maintainInsertionOrder", "", "flag", "restore the documents in the order of their appearance in the input source"},
			{"stopOnError", "", "flag", "halt after encountering any error during insertion"},
			{"bypassDocumentValidation", "", "flag", "bypass document validation"},
			{"restoreDbUsersAndRoles", "", "flag", "restore user and role definitions for the given database"},
	};

	private static final int BATCH_DOCUMENTS = 1000;
	private static final int BATCH_BYTES = 16 * 1024 * 1024;

	private final ToolSupport.Options options;
	private final List<Pattern> includes = new ArrayList<>();
	private final List<Pattern> excludes = new ArrayList<>();
	private final List<Pattern> renameFrom = new ArrayList<>();
	private final List<String> renameTo = new ArrayList<>();
	private final Map<String, Document> views = new LinkedHashMap<>();
	private final List<RawBsonDocument> oplog = new ArrayList<>();
	private final Set<String> authDatabasesDropped = new TreeSet<>();
	private MongoClient client;
	private long restored;
	private long failed;

	private MongoRestore(ToolSupport.Options options) {
		this.options = options;
	}

	public static void main(String[] args) {
		ToolSupport.run(() -> new MongoRestore(ToolSupport.parse(args, ToolSupport.CONNECTION_OPTIONS, OPTIONS)).restore());
	}

	private void restore() {
		if (options.has("help")) {
			ToolSupport.printHelp("mongorestore", "<options> <connection-string> <directory or file to restore>",
					ToolSupport.CONNECTION_OPTIONS, OPTIONS);
			return;
		}
		if (options.has("version")) {
			ToolSupport.printVersion("mongorestore");
			return;
		}
		if (options.all("nsFrom").size() != options.all("nsTo").size()) {
			throw new ToolException("--nsFrom and --nsTo arguments must be specified an equal number of times");
		}
		if (options.has("oplogLimit") && !options.has("oplogReplay")) {
			throw new ToolException("cannot use --oplogLimit without --oplogReplay enabled");
		}
		if (options.has("collection") && options.get("db") == null) {
			throw new ToolException("cannot restore a collection without a specified database");
		}
		options.all("nsInclude").forEach(pattern -> includes.add(namespacePattern(pattern)));
		options.all("nsExclude").forEach(pattern -> excludes.add(namespacePattern(pattern)));
		options.all("nsFrom").forEach(pattern -> renameFrom.add(namespacePattern(pattern)));
		renameTo.addAll(options.all("nsTo"));
		try (MongoClient connected = ToolSupport.connect(options, "mongorestore")) {
			client = connected;
			ToolSupport.log("preparing collections to restore from");
			if (options.has("archive")) {
				restoreArchive();
			} else {
				restoreFolder();
			}
			for (Map.Entry<String, Document> view : views.entrySet()) {
				restoreView(view.getKey(), view.getValue());
			}
			if (options.has("oplogReplay")) {
				replayOplog();
			}
		} catch (IOException e) {
			throw new ToolException(e.getMessage());
		}
		ToolSupport.log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
	}

	// ---- namespaces ----

	/** A namespace pattern: * matches any text, $name$ any text that nsTo can refer to by name. */
	private static Pattern namespacePattern(String pattern) {
		StringBuilder regex = new StringBuilder();
		Matcher matcher = Pattern.compile("\\*|\\$([A-Za-z0-9_]+)\\$").matcher(pattern);
		int last = 0;
		while (matcher.find()) {
			regex.append(Pattern.quote(pattern.substring(last, matcher.start())));
			regex.append(matcher.group(1) == null ? "(.*)" : "(?<" + matcher.group(1) + ">.*)");
			last = matcher.end();
		}
		regex.append(Pattern.quote(pattern.substring(last)));
		return Pattern.compile(regex.toString());
	}

	/** Where a namespace of the dump goes, or null when the filters leave it out. */
	private String target(String namespace) {
		if (includes.stream().noneMatch(p -> p.matcher(namespace).matches()) && !includes.isEmpty()
				|| excludes.stream().anyMatch(p -> p.matcher(namespace).matches())) {
			return null;
		}
		for (int i = 0; i < renameFrom.size(); i++) {
			Matcher matcher = renameFrom.get(i).matcher(namespace);
			if (matcher.matches()) {
				String to = renameTo.get(i);
				StringBuilder result = new StringBuilder();
				Matcher parts = Pattern.compile("\\*|\\$([A-Za-z0-9_]+)\\$").matcher(to);
				int last = 0;
				int star = 0;
				while (parts.find()) {
					result.append(to, last, parts.start());
					if (parts.group(1) != null) {
						result.append(matcher.group(parts.group(1)));
					} else {
						star++;
						result.append(matcher.group(starGroup(renameFrom.get(i).pattern(), star)));
					}
					last = parts.end();
				}
				return result.append(to.substring(last)).toString();
			}
		}
		return namespace;
	}

	/** The group number of the n-th * of a pattern made by namespacePattern. */
	private static int starGroup(String regex, int n) {
		int group = 0;
		int stars = 0;
		Matcher groups = Pattern.compile("\\(\\?<|\\(\\.\\*\\)").matcher(regex);
		while (groups.find()) {
			group++;
			if (groups.group().equals("(.*)") && ++stars == n) {
				return group;
			}
		}
		throw new ToolException("--nsTo has more * than its --nsFrom");
	}

	// ---- sources ----

	private void restoreFolder() throws IOException {
		String dirOption = options.get("dir") != null ? options.get("dir")
				: options.positional.isEmpty() ? "dump" : options.positional.get(options.positional.size() - 1);
		Path dir = Paths.get(dirOption);
		String db = options.get("db");
		String collection = options.get("collection");
		if (Files.isRegularFile(dir)) {
			if (db == null) {
				throw new ToolException("cannot restore a single .bson file without --db");
			}
			String name = collection != null ? collection : baseName(dir.getFileName().toString());
			restoreFile(db, name, db, name, dir, metadataFileFor(dir));
			return;
		}
		if (!Files.isDirectory(dir)) {
			throw new ToolException("mongorestore target '" + dirOption + "' invalid: no such file or directory");
		}
		if (db != null && hasDumpFiles(dir)) {
			restoreDatabaseFolder(dir, dir.getFileName().toString(), db, collection);
			return;
		}
		for (Path sub : list(dir)) {
			if (Files.isDirectory(sub)) {
				String sourceDb = unescape(sub.getFileName().toString());
				if (db == null || db.equals(sourceDb)) {
					restoreDatabaseFolder(sub, sourceDb, sourceDb, collection);
				}
			}
		}
		if (options.has("oplogReplay")) {
			for (String name : List.of("oplog.bson", "oplog.bson.gz")) {
				Path file = dir.resolve(name);
				if (Files.exists(file)) {
					try (DataInputStream in = new DataInputStream(new BufferedInputStream(open(file, null)))) {
						for (RawBsonDocument entry = ToolSupport.readDocument(in); entry != null; entry = ToolSupport.readDocument(in)) {
							oplog.add(entry);
						}
					}
				}
			}
		}
	}

	/** A database's folder: each collection from its .bson and .metadata.json files (views from metadata alone). */
	private void restoreDatabaseFolder(Path dir, String sourceDb, String targetDb, String onlyCollection) throws IOException {
		Set<String> names = new TreeSet<>();
		for (Path file : list(dir)) {
			String name = file.getFileName().toString();
			String base = baseName(name);
			if (base != null) {
				names.add(base);
			}
		}
		for (String base : names) {
			String name = unescape(base);
			if (onlyCollection != null && !onlyCollection.equals(name)) {
				continue;
			}
			Path bson = Files.exists(dir.resolve(base + ".bson")) ? dir.resolve(base + ".bson") : dir.resolve(base + ".bson.gz");
			Path metadata = Files.exists(dir.resolve(base + ".metadata.json")) ? dir.resolve(base + ".metadata.json")
					: dir.resolve(base + ".metadata.json.gz");
			restoreFile(sourceDb, name, targetDb, name, Files.exists(bson) ? bson : null, Files.exists(metadata) ? metadata : null);
		}
	}

	private void restoreFile(String sourceDb, String sourceName, String targetDb, String targetName, Path bson, Path metadataFile)
			throws IOException {
		boolean auth = sourceName.startsWith("$admin.");
		if (auth ? !options.has("restoreDbUsersAndRoles") : target(targetDb + "." + targetName) == null) {
			return;
		}
		Document metadata = new Document();
		if (metadataFile != null) {
			ToolSupport.log("reading metadata for " + targetDb + "." + targetName + " from " + metadataFile);
			metadata = ToolSupport.readJsonFile(metadataFile, metadataFile.toString().endsWith(".gz"));
		}
		String from = bson == null ? String.valueOf(metadataFile) : bson.toString();
		Unit unit = begin(sourceDb, sourceName, targetDb + "." + targetName, metadata, from);
		if (unit == null || bson == null) {
			if (unit != null) {
				unit.end();
			}
			return;
		}
		long[] read = {0};
		unit.progress = new ToolSupport.Progress(unit.namespace, Files.size(bson), true);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(open(bson, read)))) {
			long before = 0;
			for (RawBsonDocument document = ToolSupport.readDocument(in); document != null; document = ToolSupport.readDocument(in)) {
				unit.add(document);
				unit.progress.advance(read[0] - before);
				before = read[0];
			}
		}
		unit.end();
	}

	private void restoreArchive() throws IOException {
		String file = options.get("archive");
		InputStream raw = file.isEmpty() || file.equals("-") ? System.in : Files.newInputStream(Paths.get(file));
		String from = file.isEmpty() || file.equals("-") ? "archive on stdin" : "archive '" + file + "'";
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(options.has("gzip") ? new GZIPInputStream(raw) : raw))) {
			byte[] magic = new byte[ToolSupport.ARCHIVE_MAGIC.length];
			in.readFully(magic);
			if (!Arrays.equals(magic, ToolSupport.ARCHIVE_MAGIC)) {
				throw new ToolException(from + " is not an archive of the mongodump stand-in" + (options.has("gzip") ? "" : " (gzipped? then add --gzip)"));
			}
			String db = options.get("db");
			String collection = options.get("collection");
			Unit unit = null;
			boolean oplogFrame = false;
			for (int type = in.read(); type >= 0; type = in.read()) {
				RawBsonDocument frame = ToolSupport.readDocument(in);
				if (frame == null) {
					throw new ToolException("unexpected end of " + from);
				}
				if (type == 'N') {
					Document header = ToolSupport.toDocument(frame);
					String sourceDb = header.getString("db");
					String name = header.getString("collection");
					oplogFrame = sourceDb.isEmpty() && name.equals("oplog");
					boolean wanted = !oplogFrame && (db == null || db.equals(sourceDb)) && (collection == null || collection.equals(name));
					unit = wanted ? begin(sourceDb, name, sourceDb + "." + name, header.get("metadata", Document.class), from) : null;
					if (unit != null) {
						unit.progress = new ToolSupport.Progress(unit.namespace, header.get("count", Number.class).longValue(), false);
					}
				} else if (type == 'D') {
					if (oplogFrame) {
						oplog.add(frame);
					} else if (unit != null) {
						unit.add(frame);
						unit.progress.advance(1);
					}
				} else if (type == 'E') {
					if (unit != null) {
						unit.end();
					}
					unit = null;
					oplogFrame = false;
				} else {
					throw new ToolException(from + " is damaged: unknown frame type " + type);
				}
			}
		}
	}

	// ---- restoring a namespace ----

	/** Starts restoring a namespace of the dump; null when it is left out (filters, views kept for the end). */
	private Unit begin(String sourceDb, String sourceName, String defaultTarget, Document metadata, String from) {
		if (sourceName.equals("$admin.system.users") || sourceName.equals("$admin.system.roles")) {
			if (!options.has("restoreDbUsersAndRoles")) {
				return null;
			}
			ToolSupport.log("restoring " + (sourceName.endsWith("users") ? "users" : "roles") + " from " + from);
			return new Unit(sourceDb, sourceName, "admin." + sourceName.substring("$admin.".length()), metadata, from);
		}
		String namespace = target(defaultTarget);
		if (namespace == null) {
			return null;
		}
		if ("view".equals(metadata.getString("type"))) {
			views.put(namespace, metadata);
			return null;
		}
		ToolSupport.log("restoring " + namespace + " from " + from);
		return new Unit(sourceDb, sourceName, namespace, metadata, from);
	}

	/** One namespace being restored: creates the collection, inserts in batches, then builds the indexes. */
	private final class Unit {
		final String sourceDb;
		final String namespace;
		final Document metadata;
		final String from;
		final boolean auth;
		final MongoCollection<RawBsonDocument> collection;
		final List<RawBsonDocument> batch = new ArrayList<>();
		ToolSupport.Progress progress;
		int batchBytes;
		long done;
		long failures;

		Unit(String sourceDb, String sourceName, String namespace, Document metadata, String from) {
			this.sourceDb = sourceDb;
			this.namespace = namespace;
			this.metadata = metadata == null ? new Document() : metadata;
			this.from = from;
			this.auth = sourceName.startsWith("$admin.") || namespace.equals("admin.system.users") || namespace.equals("admin.system.roles");
			int dot = namespace.indexOf('.');
			MongoDatabase database = client.getDatabase(namespace.substring(0, dot));
			String name = namespace.substring(dot + 1);
			collection = database.getCollection(name, RawBsonDocument.class);
			if (options.has("dryRun")) {
				return;
			}
			if (auth) {
				if (options.has("drop") && sourceName.startsWith("$admin.") && authDatabasesDropped.add(namespace + "/" + sourceDb)) {
					collection.deleteMany(new Document("db", sourceDb));
				}
				return;
			}
			boolean exists = database.listCollectionNames().into(new ArrayList<>()).contains(name);
			if (exists && options.has("drop")) {
				ToolSupport.log("dropping collection " + namespace + " before restoring");
				collection.drop();
				exists = false;
			}
			Document collectionOptions = this.metadata.get("options", Document.class);
			if (!exists && !options.has("noOptionsRestore") && collectionOptions != null && !collectionOptions.isEmpty()) {
				Document create = new Document("create", name);
				create.putAll(collectionOptions);
				database.runCommand(create);
			}
		}

		void add(RawBsonDocument document) {
			batch.add(document);
			batchBytes += document.getByteBuffer().remaining();
			if (batch.size() >= BATCH_DOCUMENTS || batchBytes >= BATCH_BYTES) {
				flush();
			}
		}

		private void flush() {
			if (batch.isEmpty() || options.has("dryRun")) {
				batch.clear();
				batchBytes = 0;
				return;
			}
			if (auth) {
				for (RawBsonDocument document : batch) {
					collection.replaceOne(new BsonDocument("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
					done++;
				}
			} else {
				insert(new ArrayList<>(batch));
			}
			batch.clear();
			batchBytes = 0;
		}

		private void insert(List<RawBsonDocument> documents) {
			boolean ordered = options.has("maintainInsertionOrder") || options.has("stopOnError");
			InsertManyOptions insertOptions = new InsertManyOptions().ordered(ordered)
					.bypassDocumentValidation(options.has("bypassDocumentValidation") ? Boolean.TRUE : null);
			List<RawBsonDocument> pending = documents;
			while (!pending.isEmpty()) {
				try {
					collection.insertMany(pending, insertOptions);
					done += pending.size();
					return;
				} catch (MongoBulkWriteException e) {
					if (options.has("stopOnError")) {
						throw new ToolException(namespace + ": error restoring from " + from + ": " + e.getWriteErrors().get(0).getMessage());
					}
					ToolSupport.log("continuing through error: " + e.getWriteErrors().get(0).getMessage());
					failures += e.getWriteErrors().size();
					if (!ordered) {
						done += pending.size() - e.getWriteErrors().size();
						return;
					}
					int index = e.getWriteErrors().get(0).getIndex();
					done += index;
					pending = pending.subList(index + 1, pending.size());
				}
			}
		}

		void end() {
			flush();
			if (progress != null) {
				progress.finish();
			}
			restored += done;
			failed += failures;
			if (auth) {
				return;
			}
			ToolSupport.log("finished restoring " + namespace + " (" + done + " document" + (done == 1 ? "" : "s") + ", "
					+ failures + " failure" + (failures == 1 ? "" : "s") + ")");
			restoreIndexes();
		}

		private void restoreIndexes() {
			if (options.has("noIndexRestore") || options.has("dryRun")) {
				return;
			}
			List<Document> indexes = new ArrayList<>();
			for (Document index : metadata.getList("indexes", Document.class, List.of())) {
				if (!"_id_".equals(index.getString("name"))) {
					Document spec = new Document(index);
					spec.remove("ns");
					if (!options.has("keepIndexVersion")) {
						spec.remove("v");
					}
					indexes.add(spec);
				}
			}
			if (indexes.isEmpty()) {
				return;
			}
			ToolSupport.log("restoring indexes for collection " + namespace + " from metadata");
			for (Document index : indexes) {
				ToolSupport.log("index: " + ToolSupport.toJson(index));
			}
			int dot = namespace.indexOf('.');
			client.getDatabase(namespace.substring(0, dot))
					.runCommand(new Document("createIndexes", namespace.substring(dot + 1)).append("indexes", indexes));
		}
	}

	private void restoreView(String namespace, Document metadata) {
		int dot = namespace.indexOf('.');
		String name = namespace.substring(dot + 1);
		MongoDatabase database = client.getDatabase(namespace.substring(0, dot));
		ToolSupport.log("restoring view " + namespace);
		if (options.has("dryRun")) {
			return;
		}
		boolean exists = database.listCollectionNames().into(new ArrayList<>()).contains(name);
		if (exists && options.has("drop")) {
			database.getCollection(name).drop();
			exists = false;
		}
		if (!exists) {
			Document create = new Document("create", name);
			create.putAll(metadata.get("options", new Document()));
			database.runCommand(create);
		}
	}

	// ---- the oplog ----

	private void replayOplog() {
		BsonTimestamp limit = null;
		if (options.get("oplogLimit") != null) {
			String[] parts = options.get("oplogLimit").split(":");
			try {
				limit = new BsonTimestamp(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
			} catch (NumberFormatException e) {
				throw new ToolException("error parsing timestamp argument to --oplogLimit: " + options.get("oplogLimit"));
			}
		}
		ToolSupport.log("replaying oplog");
		long applied = 0;
		// Each entry is applied through separate driver calls (upsert for inserts, update or
		// replace, delete, runCommand), where mongorestore hands the entries to the server's
		// applyOps command; operation types other than i, u, d and c are skipped and left out of
		// the applied count.
		for (RawBsonDocument raw : oplog) {
			Document entry = ToolSupport.toDocument(raw);
			Object ts = entry.get("ts");
			if (limit != null && ts instanceof BsonTimestamp && ((BsonTimestamp) ts).compareTo(limit) >= 0) {
				break;
			}
			String op = entry.getString("op");
			String ns = entry.getString("ns");
			if (ns == null || op == null || op.equals("n")) {
				continue;
			}
			int dot = ns.indexOf('.');
			MongoDatabase database = client.getDatabase(ns.substring(0, dot));
			Document o = entry.get("o", Document.class);
			if (!options.has("dryRun")) {
				MongoCollection<Document> collection = database.getCollection(ns.substring(dot + 1));
				switch (op) {
					case "i":
						collection.replaceOne(new Document("_id", o.get("_id")), o, new ReplaceOptions().upsert(true));
						break;
					case "u":
						Document selector = entry.get("o2", Document.class);
						if (o.keySet().stream().anyMatch(key -> key.startsWith("$"))) {
							collection.updateOne(selector, o);
						} else {
							collection.replaceOne(selector, o);
						}
						break;
					case "d":
						collection.deleteOne(o);
						break;
					case "c":
						database.runCommand(o);
						break;
					default:
						continue;
				}
			}
			applied++;
		}
		ToolSupport.log("applied " + applied + " oplog entr" + (applied == 1 ? "y" : "ies"));
	}

	// ---- files ----

	/** The collection name of a dump file (without .bson, .metadata.json, .gz), or null for other files. */
	private static String baseName(String file) {
		String name = file.endsWith(".gz") ? file.substring(0, file.length() - 3) : file;
		if (name.endsWith(".metadata.json")) {
			return name.substring(0, name.length() - ".metadata.json".length());
		}
		return name.endsWith(".bson") && !name.equals("oplog.bson") ? name.substring(0, name.length() - ".bson".length()) : null;
	}

	private static Path metadataFileFor(Path bson) {
		String base = baseName(bson.getFileName().toString());
		for (String suffix : List.of(".metadata.json", ".metadata.json.gz")) {
			Path metadata = bson.resolveSibling(base + suffix);
			if (base != null && Files.exists(metadata)) {
				return metadata;
			}
		}
		return null;
	}

	private static boolean hasDumpFiles(Path dir) throws IOException {
		return list(dir).stream().anyMatch(file -> Files.isRegularFile(file) && baseName(file.getFileName().toString()) != null);
	}

	private static List<Path> list(Path dir) throws IOException {
		try (Stream<Path> files = Files.list(dir)) {
			return files.sorted().collect(Collectors.toList());
		}
	}

	private static String unescape(String name) {
		return name.replace("%2F", "/").replace("%5C", "\\").replace("%25", "%");
	}

	/** Opens a dump file, gunzipping a .gz one; read[0] counts the bytes read from the file itself. */
	private static InputStream open(Path file, long[] read) throws IOException {
		InputStream in = new FilterInputStream(Files.newInputStream(file)) {
			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0 && read != null) {
					read[0]++;
				}
				return b;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				int n = super.read(buffer, offset, length);
				if (n > 0 && read != null) {
					read[0] += n;
				}
				return n;
			}
		};
		return file.toString().endsWith(".gz") ? new GZIPInputStream(in) : in;
	}
}
