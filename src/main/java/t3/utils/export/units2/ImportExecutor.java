package t3.utils.export.units2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import app.task.TaskException;
import app.utils.CliArgument;
import app.utils.NamedThread;
import t3.dataman.ui.AppContext;
import t3.mongo.MenuShowListener;
import t3.mongo.shell.ShellProcess;
import t3.utils.collectionexport.DocumentExporterToCollection;
import t3.utils.collectionexport.SkipListener;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.ContainerSource;
import t3.utils.export.ContainerTarget;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.bson2.JsonParser2;
import t3.utils.json.JsonParseException;
import t3.utils.tools.dump.ValidationListener;
import t3.utils.tools.dump.ValidationResult;
import t3.utils.tools.dump.ValidationTask;

/**
 * Runs the import units: reads a CSV or JSON file or another collection into the unit's target
 * collection, or hands a BSON folder or archive to mongorestore. {@link #start} runs a job in the
 * background with an output tab in the main window.
 */
public final class ImportExecutor {

	private ImportExecutor() {
	}

	/** One import job, giving the line that reports its result. */
	public interface Job {
		String run(Consumer<String> output) throws Exception;
	}

	/**
	 * Runs the job on a background thread; its lines and result go to a task output tab of the
	 * window (and the log). A window whose content is not built has no tab for them.
	 */
	public static Thread start(AppContext app, String title, String details, Job job) {
		t3.utils.tasks.Task task = app == null || app.getDataManagerWindow() == null ? null
				: app.getTaskFactory().create(null, null, null, title, 0, details).build();
		Consumer<String> output = line -> {
			if (task != null) {
				task.output(line);
			} else {
				Logger.info(line);
			}
		};
		Thread thread = new NamedThread(() -> {
			try {
				output.accept(job.run(output));
			} catch (Throwable e) {
				Logger.error(e, "{0} failed", title);
				output.accept(title + " failed: " + e.getMessage());
			}
		}, title);
		thread.start();
		return thread;
	}

	// ---- the units ----

	/** Imports the CSV file of the unit; gives the result line. */
	public static String run(CsvImportUnit unit) throws IOException {
		Path path = pathOf(unit.getSource());
		CsvOptions options = unit.getCsvOptions();
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
				Target target = new Target(unit.getDescriptor())) {
			readCsv(reader, options, target::write);
			return target.result(path.toString());
		}
	}

	/** Imports the JSON files of the units, one after the other. */
	public static String run(List units, Consumer<String> output) throws Exception {
		long total = 0;
		for (Object o : units) {
			JsonImportUnit unit = (JsonImportUnit) o;
			Path path = pathOf(unit.getSource());
			String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			if (unit.isValidateJson()) {
				validateJson(path);
			}
			try (Target target = new Target(unit.getDescriptor())) {
				readJson(text, target::write);
				output.accept(target.result(path.toString()));
				total += target.imported();
			}
		}
		return total + (total == 1 ? " document" : " documents") + " imported";
	}

	/** Copies the documents of the source collection into the target. */
	public static String run(CollectionImportUnit unit) throws Exception {
		CollectionSource source = unit.getSource();
		Connection2 details = ConnectionManager2.getInstance().getConnection(source.getConnectionId());
		if (details == null) {
			throw new TaskException("The source connection no longer exists");
		}
		CollectionCopier sourceConnections = new CollectionCopier(ConnectionManager2.getInstance(), details);
		Connection3 connection = sourceConnections.getConnection();
		try (Target target = new Target(unit.getDescriptor());
				DBCursor cursor = connection.getDB(source.getDatabase()).getCollection(source.getCollection()).find()) {
			while (cursor.hasNext()) {
				target.write(cursor.next());
			}
			return target.result(source.getDatabase() + "." + source.getCollection());
		} finally {
			sourceConnections.detach();
		}
	}

	/**
	 * Restores the BSON folder or archive of the unit with mongorestore into the connection; its
	 * lines go to output. Fails when the tool ends with an error.
	 */
	public static String restore(BsonImportUnit unit, UUID connectionId, boolean archive, Consumer<String> output)
			throws Exception {
		Connection2 connection = ConnectionManager2.getInstance().getConnection(connectionId);
		if (connection == null) {
			throw new TaskException("The target connection no longer exists");
		}
		ShellProcess process = MenuShowListener.forSettings().executeWith(connection, restoreArguments(unit, archive));
		try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				output.accept(line);
			}
		}
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new TaskException("mongorestore ended with exit code " + exitCode);
		}
		return "mongorestore finished";
	}

	/**
	 * The options of the unit, a namespace filter (and rename) per source/target pair, and the
	 * source: --archive=file or --dir folder.
	 */
	static List<CliArgument> restoreArguments(BsonImportUnit unit, boolean archive) {
		List<CliArgument> args = new ArrayList<>();
		for (CliArgument arg : unit.getFormatOptions().toList()) {
			if (!arg.getFlag().equals("--archive") && !arg.getFlag().equals("--dir")) {
				args.add(arg);
			}
		}
		for (Object o : unit.getSourceTargetDescriptors()) {
			SourceTargetDescriptor d = (SourceTargetDescriptor) o;
			String from = namespace(d.getSourceDatabase(), d.getSourceCollection());
			String to = namespace(d.getTargetDatabase(), d.getTargetCollection());
			args.add(new CliArgument("--nsInclude", from));
			if (!d.getTargetDatabase().isEmpty() && !from.equals(to)) {
				args.add(new CliArgument("--nsFrom", from));
				args.add(new CliArgument("--nsTo", to));
			}
		}
		String path = pathOf(unit.getSource()).toString();
		if (archive || unit.getFormatOptions().isArchive()) {
			args.add(new CliArgument("--archive=" + path));
		} else {
			args.add(new CliArgument("--dir", path));
		}
		return args;
	}

	private static String namespace(String database, String collection) {
		return database + "." + (collection.isEmpty() ? "*" : collection);
	}

	private static Path pathOf(ContainerTarget container) {
		if (!(container instanceof ContainerSource)) {
			throw new TaskException("The import has no source file");
		}
		return ((ContainerSource) container).getPath();
	}

	// ---- JSON ----

	/**
	 * Reads the documents of a JSON text with the application's parser: documents one after the
	 * other (mongo shell or mongoexport style) or a JSON array of them. Each goes to sink.
	 */
	public static void readJson(String text, Consumer<DBObject> sink) throws JsonParseException {
		JsonParser2 parser = new JsonParser2();
		int position = 0;
		while (true) {
			while (position < text.length()
					&& (Character.isWhitespace(text.charAt(position)) || "[,]".indexOf(text.charAt(position)) >= 0)) {
				position++;
			}
			Pair<Integer, BasicDBObject> parsed = parser.parse(text, new BasicDBObject(), position, true);
			if (parsed.getFirst() < 0) {
				return;
			}
			sink.accept(parsed.getSecond());
			position = parsed.getFirst();
		}
	}

	/** Checks the whole file with the JSON validation task; fails with its error. */
	static void validateJson(Path path) throws Exception {
		Throwable[] error = new Throwable[1];
		ValidationTask validation = new ValidationTask(path.toString());
		validation.setListener(new ValidationListener() {
			@Override
			public void onComplete(ValidationResult result) {
			}

			@Override
			public void onCancel(ValidationResult result) {
				error[0] = new TaskException("The JSON check was cancelled");
			}

			@Override
			public void onError(ValidationResult result, Throwable e) {
				error[0] = e;
			}
		});
		validation.run();
		if (validation.isFailed()) {
			throw new TaskException("The JSON file " + path + " is not valid: "
					+ (error[0] == null ? "" : error[0].getMessage()));
		}
	}

	// ---- CSV ----

	private static final Pattern ARRAY_PART = Pattern.compile("^(.*)\\[(\\d+)\\]$");

	/**
	 * Reads CSV records into documents as the options say: lines to skip, header row or given
	 * names, skipped columns, trimming, unescaping, empty fields, nested fields ("a.b") and arrays
	 * ("a[0]"); values that read as numbers or booleans get that type.
	 */
	public static void readCsv(Reader source, CsvOptions options, Consumer<DBObject> sink) throws IOException {
		BufferedReader reader = new BufferedReader(source);
		for (int i = 0; i < options.skipLines; i++) {
			reader.readLine();
		}
		CSVFormat format = CSVFormat.DEFAULT.builder()
				.setDelimiter(options.delimiter)
				.setQuote(options.encapsulator)
				.get();
		try (CSVParser parser = CSVParser.parse(reader, format)) {
			List<String> names = options.noHeader && options.csvHeaders != null ? new ArrayList<>(options.csvHeaders) : null;
			for (CSVRecord record : parser) {
				if (names == null) {
					names = new ArrayList<>();
					if (!options.noHeader) {
						record.forEach(names::add);
						continue;
					}
				}
				BasicDBObject document = new BasicDBObject();
				for (int column = 0; column < record.size(); column++) {
					if (isSet(options.skipFields, column) || isSet(options.ignoredFields, column)) {
						continue;
					}
					String name = column < names.size() ? names.get(column) : "field" + (column + 1);
					if (options.overwriteHeaders != null && column < options.overwriteHeaders.size()
							&& options.overwriteHeaders.get(column) != null) {
						name = options.overwriteHeaders.get(column);
					}
					String text = record.get(column);
					if (options.trimLeadingSpaces) {
						text = text.replaceAll("^\\s+", "");
					}
					if (options.trimTrailingSpaces) {
						text = text.replaceAll("\\s+$", "");
					}
					if (options.escapeControlChars) {
						text = StringEscapeUtils.unescapeJava(text);
					}
					Object value;
					if (text.isEmpty()) {
						if (options.emptyFieldStrategy == CsvOptions.EmptyFieldImportStrategy.SKIP_EMPTY) {
							continue;
						}
						value = options.emptyFieldStrategy == CsvOptions.EmptyFieldImportStrategy.AS_TEXT ? "" : null;
					} else {
						value = typedValue(text);
					}
					put(document, name, value, options);
				}
				sink.accept(document);
			}
		}
	}

	private static boolean isSet(Boolean[] flags, int index) {
		return flags != null && index < flags.length && Boolean.TRUE.equals(flags[index]);
	}

	private static Object typedValue(String text) {
		if (text.equals("true") || text.equals("false")) {
			return Boolean.valueOf(text);
		}
		if (text.matches("-?\\d{1,18}")) {
			long value = Long.parseLong(text);
			return value == (int) value ? (Object) (int) value : (Object) value;
		}
		if (text.matches("-?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) {
			return Double.valueOf(text);
		}
		return text;
	}

	/** Puts the value under the field path: "a.b" makes a sub-document, "a[1]" an array element. */
	private static void put(BasicDBObject document, String name, Object value, CsvOptions options) {
		String[] parts = options.noNestedFields ? new String[] { name } : name.split("\\.");
		Object container = document;
		for (int i = 0; i < parts.length; i++) {
			boolean last = i == parts.length - 1;
			String part = parts[i];
			Matcher array = options.noArrays ? null : ARRAY_PART.matcher(part);
			if (array != null && array.matches()) {
				BasicDBList list = (BasicDBList) child(container, array.group(1), BasicDBList::new);
				int index = Integer.parseInt(array.group(2));
				while (list.size() <= index) {
					list.add(null);
				}
				if (last) {
					list.set(index, value);
				} else {
					if (!(list.get(index) instanceof BasicDBObject)) {
						list.set(index, new BasicDBObject());
					}
					container = list.get(index);
				}
			} else if (last) {
				((BasicDBObject) container).put(part, value);
			} else {
				container = child(container, part, BasicDBObject::new);
			}
		}
	}

	private static Object child(Object container, String name, java.util.function.Supplier<Object> create) {
		BasicDBObject parent = (BasicDBObject) container;
		Object existing = parent.get(name);
		if (existing == null || existing.getClass() != create.get().getClass()) {
			existing = create.get();
			parent.put(name, existing);
		}
		return existing;
	}

	// ---- the target collection ----

	/** The target collection of a unit, written through the collection exporter. */
	private static final class Target implements AutoCloseable, SkipListener {
		private final ImportTarget descriptor;
		private final CollectionCopier connections;
		private final DocumentExporterToCollection exporter;
		private long written;
		private long skipped;

		Target(ImportTarget descriptor) {
			this.descriptor = descriptor;
			Connection2 details = ConnectionManager2.getInstance().getConnection(descriptor.getConnectionId());
			if (details == null) {
				throw new TaskException("The target connection no longer exists");
			}
			connections = new CollectionCopier(ConnectionManager2.getInstance(), details);
			exporter = new DocumentExporterToCollection(connections, descriptor.getTargetDatabase(),
					descriptor.getTargetCollection(), descriptor.getInsertionMode());
			exporter.open();
		}

		void write(DBObject document) {
			exporter.writeDocument(null, document, this);
			written++;
		}

		@Override
		public synchronized void documentsSkipped(int count) {
			skipped += count;
		}

		long imported() {
			return written - skipped;
		}

		String result(String source) {
			exporter.flush(this);
			return String.format("%s \u2192 %s.%s: %d imported%s", source, descriptor.getTargetDatabase(),
					descriptor.getTargetCollection(), imported(), skipped > 0 ? ", " + skipped + " skipped" : "");
		}

		@Override
		public void close() {
			exporter.close();
		}
	}
}
