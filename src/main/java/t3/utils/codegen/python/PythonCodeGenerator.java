package t3.utils.codegen.python;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import java.util.concurrent.TimeUnit;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseCodeGenerator;
import t3.utils.formatter.Formatter;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;

/**
 * Writes a query as a Python script for PyMongo: the client, the query (filter, projection, sort as
 * a list of pairs, skip, limit) or the pipeline and its options, and a loop that prints the
 * documents. The imports are those that the values need.
 */
public class PythonCodeGenerator extends BaseCodeGenerator {
	private static final String requiresHeader = "# Requires: Python 3 and PyMongo (pip install pymongo)\n";

	@Override
	public String getName() {
		return "Python";
	}

	@Override
	protected Serializer createSerializer(Formatter formatter) {
		return new PythonValueWriter(formatter);
	}

	@Override
	protected String generateFind(CollectionQuery query) {
		return generateClient(query, () -> {
			writeAssignment("query", query.getFilter() != null ? query.getFilter() : new BasicDBObject(), SerializationMode.NONE);
			StringBuilder call = new StringBuilder("cursor = collection.find(query");
			if (query.hasProjection()) {
				writeAssignment("projection", query.getProjection(), SerializationMode.NONE);
				call.append(", projection = projection");
			}
			if (query.hasSort()) {
				writeAssignment("sort", query.getSort(), SerializationMode.SORT_CLAUSE);
				call.append(", sort = sort");
			}
			if (query.getSkip() > 0) {
				call.append(", skip = ").append(query.getSkip());
			}
			if (query.getLimit() > 0) {
				call.append(", limit = ").append(query.getLimit());
			}
			newLine();
			writeLine(call.append(")").toString());
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return generateClient(query, () -> {
			writeAssignment("pipeline", query.getPipeline(), SerializationMode.NONE);
			BasicDBObject options = buildOptions(query.getAggregationOptions());
			if (options.isEmpty()) {
				newLine();
				writeLine("cursor = collection.aggregate(pipeline)");
			} else {
				writeAssignment("options", options, SerializationMode.NONE);
				newLine();
				writeLine("cursor = collection.aggregate(pipeline, **options)");
			}
		});
	}

	/** The client setup, the body, the loop over the documents, all after the header and imports. */
	private String generateClient(CollectionSource source, Runnable body) {
		requireLibrary("pymongo.MongoClient");
		writeLine("client = MongoClient(\"mongodb://host:port/\")");
		writeLine("database = client[" + PythonValueWriter.quoteString(source.getDatabaseName()) + "]");
		writeLine("collection = database[" + PythonValueWriter.quoteString(source.getCollectionName()) + "]");
		newLine();
		writeComment("#");
		newLine();
		body.run();
		writeLoop();
		// The imports are known only once the values have been written.
		return requiresHeader + joinLines(PythonCodeGenerator::importLine) + getNewLine() + footer();
	}

	/** "a.b.C" is imported as "from a.b import C". */
	private static String importLine(String library) {
		int dot = library.lastIndexOf('.');
		return dot < 0 ? "import " + library : "from " + library.substring(0, dot) + " import " + library.substring(dot + 1);
	}

	private void writeAssignment(String name, Object value, SerializationMode mode) {
		write(name + " = ");
		writeValue(value, mode);
		newLine();
	}

	private void writeLoop() {
		newLine();
		write("for document in cursor:");
		increaseIndent();
		newLine();
		write("print(document)");
		decreaseIndent();
		newLine();
	}

	/** The aggregation options that are set, as keyword arguments of aggregate. */
	private static BasicDBObject buildOptions(AggregationOptions options) {
		BasicDBObject result = new BasicDBObject();
		if (options == null) {
			return result;
		}
		if (options.getAllowDiskUse() != null) {
			result.put("allowDiskUse", options.getAllowDiskUse());
		}
		if (options.getBatchSize() != null) {
			result.put("batchSize", options.getBatchSize());
		}
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			result.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if (options.getBypassDocumentValidation() != null) {
			result.put("bypassDocumentValidation", options.getBypassDocumentValidation());
		}
		if (options.getCollation() != null) {
			result.put("collation", BasicDBObject.parse(options.getCollation().asDocument().toJson()));
		}
		return result;
	}
}
