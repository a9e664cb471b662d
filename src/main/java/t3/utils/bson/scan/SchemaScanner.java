/*
 * Starts a background thread that reads documents chosen by the scan target. Each document is
 * converted to a Document2, and the schema scanner merges them into one document. That document is
 * handed to the listener from the same thread.
 */
package t3.utils.bson.scan;

import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.bson.DbObjectConverter;
import t3.utils.connman.Connection3;
import t3.utils.document.Document2;
import t3.utils.schema.ScanListener;
import t3.utils.settings.SchemaScanTarget;

/**
 * Reads the documents of a collection that the scan setting names (the first ones, a random
 * sample, or all) in the background and gives the listener one document that merges their fields.
 */
public class SchemaScanner {
	/** How many documents the first-documents and random-sample scans read. */
	static final int SAMPLE_SIZE = 1000;

	/**
	 * The listener is called from the "schema-scan" thread, not the caller's thread.
	 */
	public void scan(Connection3 connection, String database, String collection, SchemaScanTarget target, ScanListener listener) {
		new NamedThread(() -> {
			Document2 schema;
			try {
				// A RuntimeException while reading or merging is logged at debug level and gives
				// an empty document, so the listener is still told.
				schema = t3.utils.schema.SchemaScanner.mergeAll(read(connection, database, collection, target), false);
			} catch (RuntimeException e) {
				Logger.debug(e, "Schema scan of {}.{} failed", database, collection);
				schema = new Document2();
			}
			listener.schemaScanDone(schema, true);
		}, "schema-scan").start();
	}

	static List<Document2> read(Connection3 connection, String database, String collection, SchemaScanTarget target) {
		// Without a connection the scan merges nothing.
		if (connection == null) {
			return Collections.emptyList();
		}
		DBCollection source = connection.getDB(database).getCollection(collection);
		List<Document2> documents = new ArrayList<>();
		if (target == SchemaScanTarget.RANDOM_DOCUMENTS) {
			// $sample asks the server for SAMPLE_SIZE random documents, that is 1000.
			List<DBObject> pipeline = Collections.singletonList(new BasicDBObject("$sample", new BasicDBObject("size", SAMPLE_SIZE)));
			try (Cursor cursor = source.aggregate(pipeline, AggregationOptions.builder().build())) {
				while (cursor.hasNext()) {
					documents.add(DbObjectConverter.convert(cursor.next(), ""));
				}
			}
		} else {
			// ALL_DOCUMENTS reads the whole collection; any other target reads the first 1000.
			// Both cursors are closed by try-with-resources, also when reading fails.
			try (Cursor cursor = target == SchemaScanTarget.ALL_DOCUMENTS ? source.find() : source.find().limit(SAMPLE_SIZE)) {
				while (cursor.hasNext()) {
					documents.add(DbObjectConverter.convert(cursor.next(), ""));
				}
			}
		}
		return documents;
	}
}
