/*
 * Builds shell code by appending text through the inherited write, writeLine and writeValue calls,
 * then returns the result of footer(). Both finds and aggregates start with a use line and a
 * db.getCollection call whose name is escaped for a double-quoted string. A find writes {} when
 * the filter is null or empty, and adds the projection only when there is one. It chains sort,
 * skip and limit only when they are set, so a skip or limit of zero is left out. An aggregate
 * passes the pipeline, then an options document only when at least one option is set.
 */
package t3.utils.codegen.shell;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import java.util.concurrent.TimeUnit;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.bsonjson.SerializerFactory;
import t3.utils.codegen.BaseCodeGenerator;
import t3.utils.formatter.Formatter;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;

/**
 * Writes a query as mongo shell code: db.getCollection(name).find(filter, projection) with its
 * sort, skip and limit, or .aggregate(pipeline, options), after a "use" of the database.
 */
public class MongoShellCodeGenerator extends BaseCodeGenerator {
	@Override
	public String getName() {
		return "mongo shell";
	}

	@Override
	protected Serializer createSerializer(Formatter formatter) {
		return SerializerFactory.createSerializer(false);
	}

	@Override
	protected String generateFind(CollectionQuery query) {
		writeCollection(query.getDatabaseName(), query.getCollectionName());
		write(".find(");
		if (query.getFilter() == null || query.getFilter().isEmpty()) {
			write("{}");
		} else {
			writeValue(query.getFilter(), SerializationMode.NONE);
		}
		if (query.hasProjection()) {
			write(", ");
			writeValue(query.getProjection(), SerializationMode.NONE);
		}
		write(")");
		if (query.hasSort()) {
			write(".sort(");
			writeValue(query.getSort(), SerializationMode.NONE);
			write(")");
		}
		if (query.getSkip() > 0) {
			write(".skip(" + query.getSkip() + ")");
		}
		if (query.getLimit() > 0) {
			write(".limit(" + query.getLimit() + ")");
		}
		writeLine(";");
		return footer();
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		writeCollection(query.getDatabaseName(), query.getCollectionName());
		write(".aggregate(");
		writeValue(query.getPipeline(), SerializationMode.NONE);
		BasicDBObject options = buildOptions(query.getAggregationOptions());
		if (!options.isEmpty()) {
			write(", ");
			writeValue(options, SerializationMode.NONE);
		}
		writeLine(");");
		return footer();
	}

	private void writeCollection(String database, String collection) {
		writeLine("use " + database + ";");
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added for a quote would be doubled too, so a"b would come out as a\\"b instead of a\"b.
		write("db.getCollection(\"" + collection.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
	}

	/** The options of the aggregate command that are set, under the names the shell takes. */
	private static BasicDBObject buildOptions(AggregationOptions options) {
		BasicDBObject result = new BasicDBObject();
		if (options == null) {
			return result;
		}
		if (options.getAllowDiskUse() != null) {
			result.put("allowDiskUse", options.getAllowDiskUse());
		}
		if (options.getBatchSize() != null) {
			// The batch size goes inside a cursor document, which is where the shell's aggregate
			// takes it.
			result.put("cursor", new BasicDBObject("batchSize", options.getBatchSize()));
		}
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			result.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if (options.getBypassDocumentValidation() != null) {
			result.put("bypassDocumentValidation", options.getBypassDocumentValidation());
		}
		if (options.getCollation() != null) {
			// The collation is copied through its JSON text into a BasicDBObject, so the same
			// value writer can print it with the other options.
			result.put("collation", BasicDBObject.parse(options.getCollation().asDocument().toJson()));
		}
		return result;
	}
}
