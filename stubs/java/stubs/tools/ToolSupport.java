/*
 * Parses the tools' command lines against the option tables into an Options map, builds a driver
 * MongoClient from those options, and writes timestamped log lines and progress bars to standard
 * error. It also reads and writes BSON and extended JSON and frames the archive. parse sets the
 * quiet switch that log checks. run turns a ToolException or any other runtime failure into a
 * "Failed:" line and an exit code.
 */
package stubs.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bson.BsonDocument;
import org.bson.ByteBuf;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.BsonBinaryWriter;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

/**
 * Shared part of the stand-ins for the MongoDB database tools ({@link MongoDump},
 * {@link MongoRestore}): command-line options in the tools' forms, the connection they describe,
 * the tools' log lines and progress bars, BSON files, and the single-file archive that the
 * mongodump stand-in writes and the mongorestore stand-in reads.
 */
final class ToolSupport {

	/** The version the stand-ins report: the release line of the database tools whose options they take. */
	static final String VERSION = "100.9.4";

	/** Options of both tools: name, short name or "", "value" / "flag" / "optional" / "list", help text. */
	static final String[][] CONNECTION_OPTIONS = {
			{"help", "", "flag", "print usage"},
			{"version", "", "flag", "print the tool version and exit"},
			{"verbose", "v", "flag", "more detailed log output"},
			{"quiet", "", "flag", "hide all log output"},
			{"host", "h", "value", "mongodb host to connect to (setname/host1,host2 for replica sets)"},
			{"port", "", "value", "server port (can also use --host hostname:port)"},
			{"uri", "", "value", "mongodb uri connection string"},
			{"ssl", "", "flag", "connect to a mongod or mongos that has ssl enabled"},
			{"sslCAFile", "", "value", "the .pem file containing the root certificate chain from the certificate authority"},
			{"sslAllowInvalidCertificates", "", "flag", "bypass the validation for server certificates"},
			{"sslAllowInvalidHostnames", "", "flag", "bypass the validation for server name"},
			{"tls", "", "flag", "connect to a mongod or mongos that has TLS enabled"},
			{"tlsCAFile", "", "value", "the .pem file containing the root certificate chain from the certificate authority"},
			{"tlsAllowInvalidCertificates", "", "flag", "bypass the validation for server certificates"},
			{"tlsAllowInvalidHostnames", "", "flag", "bypass the validation for server name"},
			{"tlsInsecure", "", "flag", "bypass the validation for server's certificate chain and host name"},
			{"username", "u", "value", "username for authentication"},
			{"password", "p", "value", "password for authentication"},
			{"authenticationDatabase", "", "value", "database that holds the user's credentials"},
			{"authenticationMechanism", "", "value", "authentication mechanism to use"},
			{"db", "d", "value", "database to use"},
			{"collection", "c", "value", "collection to use"},
			{"gzip", "", "flag", "compress archive or collection output with Gzip"},
			{"archive", "", "optional", "archive file (or standard in/out when no file is given)"},
	};

	private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);

	private static boolean quiet;

	/** The driver's own logger, held so that its level stays at warnings: the tools log only their own lines. */
	private static final java.util.logging.Logger DRIVER_LOG = java.util.logging.Logger.getLogger("org.mongodb.driver");

	static {
		DRIVER_LOG.setLevel(java.util.logging.Level.WARNING);
	}

	private ToolSupport() {
	}

	/** A tool failure: logged as "Failed: ..." with the exit code. */
	static final class ToolException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int exitCode;

		ToolException(String message) {
			this(message, 1);
		}

		ToolException(String message, int exitCode) {
			super(message);
			this.exitCode = exitCode;
		}
	}

	/** The parsed command line: option values by long name and the positional arguments. */
	static final class Options {
		final Map<String, List<String>> values = new LinkedHashMap<>();
		final List<String> positional = new ArrayList<>();

		boolean has(String name) {
			return values.containsKey(name);
		}

		String get(String name) {
			List<String> list = values.get(name);
			return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
		}

		List<String> all(String name) {
			return values.getOrDefault(name, List.of());
		}
	}

	static Options parse(String[] args, String[][]... optionTables) {
		Map<String, String[]> byName = new LinkedHashMap<>();
		Map<String, String[]> byShort = new LinkedHashMap<>();
		for (String[][] table : optionTables) {
			for (String[] option : table) {
				byName.put(option[0].toLowerCase(Locale.ROOT), option);
				if (!option[1].isEmpty()) {
					byShort.put(option[1], option);
				}
			}
		}
		Options options = new Options();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			String[] option;
			String value = null;
			if (arg.startsWith("--") && arg.length() > 2) {
				int equals = arg.indexOf('=');
				String name = equals < 0 ? arg.substring(2) : arg.substring(2, equals);
				value = equals < 0 ? null : unquote(arg.substring(equals + 1));
				option = byName.get(name.toLowerCase(Locale.ROOT));
				if (option == null) {
					throw new ToolException("error parsing command line options: unknown option \"" + name + "\"", 3);
				}
			} else if (arg.startsWith("-") && arg.length() > 1) {
				String name = arg.substring(1, 2);
				option = byShort.get(name);
				if (option == null) {
					throw new ToolException("error parsing command line options: unknown option \"" + name + "\"", 3);
				}
				if (arg.length() > 2) {
					value = arg.substring(2).startsWith("=") ? unquote(arg.substring(3)) : arg.substring(2);
					// A repeated short flag such as -vvv is kept as one occurrence with no level,
					// unlike the real tools, where each repeated v raises the verbosity. A value
					// given as --verbose=N is also dropped, because every flag's value becomes the
					// empty string below.
					if (option[2].equals("flag") && value.chars().allMatch(c -> c == name.charAt(0))) {
						value = null;
					}
				}
			} else {
				options.positional.add(arg);
				continue;
			}
			String kind = option[2];
			if (kind.equals("flag")) {
				value = "";
			} else if (value == null && kind.equals("optional")) {
				value = i + 1 < args.length && !args[i + 1].startsWith("-") ? args[++i] : "";
			} else if (value == null) {
				if (i + 1 >= args.length) {
					throw new ToolException("error parsing command line options: expected argument for flag `--" + option[0] + "'", 3);
				}
				value = args[++i];
			}
			options.values.computeIfAbsent(option[0], k -> new ArrayList<>()).add(value);
		}
		quiet = options.has("quiet");
		return options;
	}

	private static String unquote(String value) {
		return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
	}

	/** The --help text: one option a line, as the program reads the options a tool supports from it. */
	static void printHelp(String tool, String usage, String[][]... optionTables) {
		// The options print as one flat list with no group headings, unlike the real tools, which
		// list them under headings such as general and connection options.
		StringBuilder help = new StringBuilder("Usage:\n  " + tool + " " + usage + "\n\n");
		for (String[][] table : optionTables) {
			for (String[] option : table) {
				String left = (option[1].isEmpty() ? "    " : "-" + option[1] + ", ") + "--" + option[0]
						+ (option[2].equals("value") || option[2].equals("list") ? "=<" + option[0] + ">"
								: option[2].equals("optional") ? "=<file>" : "");
				help.append(String.format("  %-48s %s%n", left, option[3]));
			}
		}
		System.out.print(help);
	}

	static void printVersion(String tool) {
		System.out.println(tool + " version: " + VERSION);
		// The real tools follow the version line with their git commit and Go build details; this
		// stub prints a fixed description line instead.
		System.out.println("(stand-in in Java for the program's tests, mongo-java-driver)");
	}

	static void log(String message) {
		if (!quiet) {
			System.err.println(ZonedDateTime.now().format(LOG_TIME) + "\t" + message);
		}
	}

	/** Runs a tool's body: a failure becomes the "Failed:" line and the exit code. */
	static void run(Runnable body) {
		try {
			body.run();
		} catch (ToolException e) {
			log("Failed: " + e.getMessage());
			System.exit(e.exitCode);
		} catch (RuntimeException e) {
			String cause = e.getCause() == null || e.getCause().getMessage() == null ? "" : ": " + e.getCause().getMessage();
			log("Failed: " + (e.getMessage() == null ? e.toString() : e.getMessage()) + cause);
			System.exit(1);
		}
		System.exit(0);
	}

	// ---- connection ----

	static MongoClient connect(Options options, String tool) {
		MongoClientOptions.Builder builder = MongoClientOptions.builder().applicationName(tool)
				.serverSelectionTimeout(30_000);
		boolean tls = options.has("ssl") || options.has("tls");
		if (tls) {
			builder.sslEnabled(true);
			boolean anyCertificate = options.has("sslAllowInvalidCertificates") || options.has("tlsAllowInvalidCertificates")
					|| options.has("tlsInsecure");
			String caFile = options.get("tlsCAFile") != null ? options.get("tlsCAFile") : options.get("sslCAFile");
			if (anyCertificate || caFile != null) {
				builder.sslContext(sslContext(anyCertificate ? null : caFile));
			}
			if (options.has("sslAllowInvalidHostnames") || options.has("tlsAllowInvalidHostnames") || options.has("tlsInsecure")) {
				builder.sslInvalidHostNameAllowed(true);
			}
		}
		if (options.get("uri") != null) {
			if (options.get("host") != null) {
				throw new ToolException("illegal argument combination: cannot specify --host and --uri");
			}
			return new MongoClient(new MongoClientURI(options.get("uri"), builder));
		}
		String hostArgument = options.get("host") == null ? "localhost" : options.get("host");
		int slash = hostArgument.indexOf('/');
		if (slash >= 0) {
			builder.requiredReplicaSetName(hostArgument.substring(0, slash));
			hostArgument = hostArgument.substring(slash + 1);
		}
		int defaultPort = options.get("port") == null ? 27017 : Integer.parseInt(options.get("port"));
		List<ServerAddress> addresses = new ArrayList<>();
		for (String host : hostArgument.split(",")) {
			int colon = host.lastIndexOf(':');
			addresses.add(colon > 0 && !host.endsWith("]") ? new ServerAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)))
					: new ServerAddress(host, defaultPort));
		}
		MongoCredential credential = credential(options);
		MongoClientOptions clientOptions = builder.build();
		if (addresses.size() == 1 && slash < 0) {
			return credential == null ? new MongoClient(addresses.get(0), clientOptions)
					: new MongoClient(addresses.get(0), credential, clientOptions);
		}
		return credential == null ? new MongoClient(addresses, clientOptions) : new MongoClient(addresses, credential, clientOptions);
	}

	private static MongoCredential credential(Options options) {
		String user = options.get("username");
		String mechanism = options.get("authenticationMechanism") == null ? "" : options.get("authenticationMechanism");
		if (user == null && !mechanism.equals("MONGODB-X509")) {
			return null;
		}
		String source = options.get("authenticationDatabase") != null ? options.get("authenticationDatabase")
				: options.get("db") != null ? options.get("db") : "admin";
		char[] password = options.get("password") == null ? new char[0] : options.get("password").toCharArray();
		switch (mechanism) {
			case "SCRAM-SHA-1":
				return MongoCredential.createScramSha1Credential(user, source, password);
			case "SCRAM-SHA-256":
				return MongoCredential.createScramSha256Credential(user, source, password);
			case "PLAIN":
				return MongoCredential.createPlainCredential(user, "$external", password);
			case "GSSAPI":
				return MongoCredential.createGSSAPICredential(user);
			case "MONGODB-X509":
				return MongoCredential.createMongoX509Credential(user);
			case "":
				return MongoCredential.createCredential(user, source, password);
			default:
				throw new ToolException("unsupported authentication mechanism " + mechanism);
		}
	}

	/** An SSL context that trusts the certificates of a PEM file, or every certificate when the file is null. */
	private static SSLContext sslContext(String caFile) {
		try {
			TrustManager[] trustManagers;
			if (caFile == null) {
				trustManagers = new TrustManager[] {new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}};
			} else {
				KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
				store.load(null, null);
				try (InputStream in = new FileInputStream(caFile)) {
					int i = 0;
					for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
						store.setCertificateEntry("ca" + i++, certificate);
					}
				}
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init(store);
				trustManagers = factory.getTrustManagers();
			}
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, null);
			return context;
		} catch (Exception e) {
			throw new ToolException("cannot set up TLS: " + e.getMessage());
		}
	}

	// ---- progress ----

	/** A namespace's progress bar, printed at most once a second and once at the end. */
	static final class Progress {
		private final String namespace;
		private final boolean bytes;
		private long total;
		private long done;
		private long lastPrinted = System.currentTimeMillis();

		Progress(String namespace, long total, boolean bytes) {
			this.namespace = namespace;
			this.total = total;
			this.bytes = bytes;
		}

		void advance(long amount) {
			done += amount;
			if (System.currentTimeMillis() - lastPrinted >= 1000) {
				print();
			}
		}

		void finish() {
			total = Math.max(total, done);
			print();
		}

		private void print() {
			lastPrinted = System.currentTimeMillis();
			double fraction = total <= 0 ? 1.0 : Math.min(1.0, (double) done / total);
			int filled = (int) Math.round(fraction * 24);
			String amounts = bytes ? formatBytes(done) + "/" + formatBytes(total) : done + "/" + total;
			log("[" + "#".repeat(filled) + ".".repeat(24 - filled) + "]  " + namespace + "  " + amounts + "  ("
					+ String.format(Locale.ROOT, "%.1f", fraction * 100) + "%)");
		}
	}

	static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
	}

	// ---- BSON ----

	static byte[] bytesOf(RawBsonDocument document) {
		ByteBuf buffer = document.getByteBuffer();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	static byte[] bytesOf(Document document) {
		BasicOutputBuffer buffer = new BasicOutputBuffer();
		new DocumentCodec().encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
		return buffer.toByteArray();
	}

	/** Reads the next BSON document of a stream of documents, or null at its end. */
	static RawBsonDocument readDocument(DataInputStream in) throws IOException {
		byte[] lengthBytes = new byte[4];
		int first = in.read();
		if (first < 0) {
			return null;
		}
		lengthBytes[0] = (byte) first;
		in.readFully(lengthBytes, 1, 3);
		int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (length < 5) {
			throw new IOException("invalid BSON document length " + length);
		}
		byte[] bytes = new byte[length];
		System.arraycopy(lengthBytes, 0, bytes, 0, 4);
		try {
			in.readFully(bytes, 4, length - 4);
		} catch (EOFException e) {
			throw new IOException("unexpected end of BSON input");
		}
		return new RawBsonDocument(bytes);
	}

	static String toJson(Document document) {
		return document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build());
	}

	static Document fromJson(String json) {
		return Document.parse(json);
	}

	static Document readJsonFile(Path path, boolean gzip) throws IOException {
		try (InputStream in = gzip ? new java.util.zip.GZIPInputStream(Files.newInputStream(path)) : Files.newInputStream(path)) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			in.transferTo(text);
			return fromJson(text.toString(StandardCharsets.UTF_8));
		}
	}

	// ---- the archive ----

	/*
	 * The archive (own format, written by the mongodump stand-in and read by the mongorestore
	 * stand-in): the bytes of ARCHIVE_MAGIC, then frames of one type byte and one BSON document:
	 * 'N' starts a namespace {db, collection, metadata, count}, 'D' is one document of it (the raw
	 * BSON), 'E' ends it {db, collection, count}. --gzip compresses the whole file.
	 */
	static final byte[] ARCHIVE_MAGIC = "MONGO-STANDIN-ARCHIVE-1\n".getBytes(StandardCharsets.US_ASCII);

	static void writeFrame(OutputStream out, char type, byte[] document) throws IOException {
		out.write(type);
		out.write(document);
	}

	static void writeFrame(OutputStream out, char type, Document document) throws IOException {
		writeFrame(out, type, bytesOf(document));
	}

	static Document toDocument(BsonDocument document) {
		return new DocumentCodec().decode(new org.bson.BsonDocumentReader(document), org.bson.codecs.DecoderContext.builder().build());
	}
}
