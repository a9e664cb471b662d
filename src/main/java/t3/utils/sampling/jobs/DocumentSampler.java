package t3.utils.sampling.jobs;

import com.mongodb.DBCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.bson.DbObjectConverter;
import t3.utils.connman.Connection3;
import t3.utils.document.Document2;
import t3.utils.schema.SchemaScanner;

/**
 * Reads a few documents of a collection in the background and merges their fields into one
 * document, which shows the fields the collection's documents have (for field name suggestions).
 */
public class DocumentSampler {
	private static final int MAX_FIELDS = 100;

	/**
	 * Reads up to count documents, then gives the merged document (null when there is none or the
	 * read failed) and whether more than one document was read. The callback runs on the
	 * background thread.
	 */
	public void sample(Connection3 connection, String database, String collection, int count, BiConsumer<Document2, Boolean> callback) {
		if (connection == null) {
			callback.accept(null, false);
			return;
		}
		new NamedThread(() -> {
			List<Document2> documents = new ArrayList<>();
			try (DBCursor cursor = connection.getDB(database).getCollection(collection).find().limit(count)) {
				while (cursor.hasNext()) {
					documents.add(DbObjectConverter.convert(cursor.next(), ""));
				}
			} catch (RuntimeException e) {
				Logger.debug(e, "Sampling {}.{} failed", database, collection);
			}
			callback.accept(documents.isEmpty() ? null : SchemaScanner.mergeLimited(documents, true, MAX_FIELDS), documents.size() > 1);
		}, "document-sampler").start();
	}
}
