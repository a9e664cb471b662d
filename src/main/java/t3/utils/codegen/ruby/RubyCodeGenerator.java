/*
 * Generates a Ruby script that connects with Mongo::Client, selects the query's database and
 * collection, runs a find or an aggregate, and prints each result's _id. generateClient writes the
 * shared connection preamble and runs the per-query body, then assembles the header, the require
 * lines and the written text. Filters, pipelines and options are rendered by the RubyValueWriter
 * that createSerializer returns.
 */
package t3.utils.codegen.ruby;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Collation;

import java.util.concurrent.TimeUnit;

import app.utils.Feature;
import app.utils.SerializationMode;
import t3.utils.formatter.Formatter;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseCodeGenerator;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;

public class RubyCodeGenerator extends BaseCodeGenerator
{
	@Override
	public String getName() { return "Ruby"; }
	@Override
	public Feature getFeature() { return Feature.QUERY_CODE_GENERATION_RUBY; }
	
	@Override
	protected Serializer createSerializer(Formatter formatter)
	{
		return new RubyValueWriter(formatter);
	}
	
	@Override
	protected String generateFind(CollectionQuery query)
	{
		// Both query kinds store their result in a variable named "cursor", which writeEachLoop
		// then iterates.
		return generateClient(query, () ->
		{
			writeFind(query, "cursor");
			
			writeEachLoop("cursor");
		});
	}
	
	@Override
	protected String generateAggregate(AggregateQuery query)
	{
		return generateClient(query, () ->
		{
			writeAggregate(query, "cursor");
			
			writeEachLoop("cursor");
		});
	}
	
	/**
	 * The indent changes before the break, so the new line already starts at the deeper or
	 * shallower indent.
	 */
	private void indentAndBreak()
	{
		increaseIndent();
		newLine();
	}
	
	private void outdentAndBreak()
	{
		decreaseIndent();
		newLine();
	}
	
	private String generateClient(CollectionSource source, Runnable runnable)
	{
		requireLibrary("mongo");
		
		// The database name is always quoted, while the collection goes through toSymbolOrString.
		// "users" matches the identifier pattern and becomes :users, but "my-data" fails it and
		// becomes a quoted string.
		writeLine(String.format("client = Mongo::Client.new([\"host:port\"], :database => %s)", RubyValueWriter.quoteString(source.getDatabaseName())));
		
		writeLine(String.format("collection = client[%s]", RubyValueWriter.toSymbolOrString(source.getCollectionName())));
		
		newLine();
		
		writeComment("#");
		
		newLine();
		
		if (runnable != null)
			runnable.run();
			
		// The require lines are joined only after the runnable has written the body. That way,
		// libraries requested while the body was written are already in place.
		return requiresHeader + requireLine() + getNewLine() + footer();
	}
	
	private void writeFind(CollectionQuery query, String varname)
	{
		writeAssignment("query", query.getFilter(), SerializationMode.NONE);
		
		newLine();
		
		// Modifiers are chained onto the find call only when set, and a skip or limit of 0 is left
		// out. A query with a sort and a limit of 10 gives "cursor =
		// collection.find(query).sort(...).limit(10)".
		write(String.format("%s = collection.find(query)", varname));
		
		if (query.hasProjection())
		{
			write(".projection(");
			writeValue(query.getProjection(), SerializationMode.NONE);
			write(")");
		}
		
		if (query.hasSort())
		{
			write(".sort(");
			writeValue(query.getSort(), SerializationMode.NONE);
			write(")");
		}

		if (query.getSkip() > 0)
		{
			write(".skip(");
			writeValue(query.getSkip(), SerializationMode.NONE);
			write(")");
		}
		
		if (query.getLimit() > 0)
		{
			write(".limit(");
			writeValue(query.getLimit(), SerializationMode.NONE);
			write(")");
		}
		
		newLine();
	}
		
	private void writeAggregate(AggregateQuery query, String varname)
	{
		BasicDBObject options = buildAggregationOptions(query.getAggregationOptions());
		
		writeAssignment("pipeline", query.getPipeline(), SerializationMode.NONE);
		
		newLine();
		
		// With no options the call takes only the pipeline. Otherwise the options hash is first
		// assigned to its own variable and then passed as a second argument.
		if (options.isEmpty())
			write(String.format("%s = collection.aggregate(pipeline)", varname));
		else
		{
			writeAssignment("options", options, SerializationMode.NONE);
			
			newLine();
			
			write(String.format("%s = collection.aggregate(pipeline, options)", varname));
		}
		
		newLine();
	}
	
	private BasicDBObject buildAggregationOptions(AggregationOptions options)
	{
		BasicDBObject result = new BasicDBObject();
		
		// Setting a batch size also sets use_cursor to true. Max time is added only when positive
		// and is always given in milliseconds, and all keys use snake_case.
		if (options.getBatchSize() != null)
		{
			result.put("use_cursor", true);
			
			result.put("batch_size", options.getBatchSize());
		}
		
		if (options.getAllowDiskUse() != null)
			result.put("allow_disk_use", options.getAllowDiskUse());
			
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0)
			result.put("max_time_ms", options.getMaxTime(TimeUnit.MILLISECONDS));
			
		if (options.getBypassDocumentValidation() != null)
			result.put("bypass_document_validation", options.getBypassDocumentValidation());
			
		if (options.getCollation() != null)
			result.put("collation", buildCollationOptions(options.getCollation()));
			
		return result;
	}
	
	private BasicDBObject buildCollationOptions(Collation collation)
	{
		BasicDBObject result = new BasicDBObject();
		
		// Locale is always written, while every other collation field appears only when non-null.
		// Enum fields are turned into their string or int values, because RubyValueWriter
		// registers formatters for String, Integer and Boolean but none for the driver's enums.
		result.put("locale", collation.getLocale());
		
		if (collation.getCaseLevel() != null)
			result.put("caseLevel", collation.getCaseLevel());
			
		if (collation.getCaseFirst() != null)
			result.put("caseFirst", collation.getCaseFirst().getValue());
			
		if (collation.getStrength() != null)
			result.put("strength", collation.getStrength().getIntRepresentation());
			
		if (collation.getNumericOrdering() != null)
			result.put("numericOrdering", collation.getNumericOrdering());
			
		if (collation.getAlternate() != null)
			result.put("alternate", collation.getAlternate().getValue());
			
		if (collation.getMaxVariable() != null)
			result.put("maxVariable", collation.getMaxVariable().getValue());
			
		if (collation.getNormalization() != null)
			result.put("normalization", collation.getNormalization());
			
		if (collation.getBackwards() != null)
			result.put("backwards", collation.getBackwards());
			
		return result;
	}
	
	private String requireLine()
	{
		return joinLines(library ->
		{
			return String.format("require \"%s\"", library);
		});
	}
	
	private void writeAssignment(String varname, Object value, SerializationMode mode)
	{
		write(String.format("%s = ", varname));
		
		writeValue(value, mode);
		
		newLine();
	}
	
	/**
	 * Emits a blank line, then "cursor.each do |document|", an indented "puts document[:_id]", and
	 * "end".
	 */
	private void writeEachLoop(String varname)
	{
		newLine();
		
		write(String.format("%s.each do |document|", varname));
		
		indentAndBreak();
		
		write("puts document[:_id]");
		
		outdentAndBreak();
		
		write("end");
		
		newLine();
	}
	
	private static final String requiresHeader = "# Requires: Ruby v2.0+ and Mongo driver (gem install mongo)\n";
}
