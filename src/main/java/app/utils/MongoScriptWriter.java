/*
 * Turns query parts into shell-style script text: a find call with optional sort, skip and limit,
 * an aggregate call over a stage list, and a block of aggregation options with allowDiskUse and
 * collation. buildAggregateScript uses formatOptions for its options part, and
 * formatOptionsTopLevel uses it with no indent for display elsewhere. All methods are static and
 * keep no state.
 */
package app.utils;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Collation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class MongoScriptWriter {

	/**
	 * A blank filter becomes {}, and the projection is written only when given; sort, skip and
	 * limit are chained after it. For example, collection "c", blank specs, skip 0 and limit 10
	 * give db.getCollection("c").find(, a tab and {, then ), then .limit( 10 ), each on its own
	 * line.
	 */
	public static String buildFindScript(String collection, String filterSpec, String fieldSpec, String sortSpec, int skip, int limit) {
		StringBuilder b = new StringBuilder("db");
		b.append(String.format(".getCollection(\"%s\")", StringUtils2.escape(collection)));
		b.append(".find(");
		if(StringUtils2.isBlank(filterSpec)) {
			b.append("\n\t{}");
		}
		else {
			b.append("\n\t").append(filterSpec.trim());
		}
		if(StringUtils2.isBlank(fieldSpec)) {
			b.append("\n)\n");
		}
		else {
			b.append(",\n\t").append(fieldSpec.trim());
			b.append("\n)\n");
		}
		if(!StringUtils2.isBlank(sortSpec)) {
			// The sort spec is written as given, while the filter and projection are trimmed.
			b.append(String.format(".sort( %s )\n", sortSpec));
		}
		// Zero or negative skip and limit values are left out.
		if(skip > 0) {
			b.append(String.format(".skip( %d )\n", skip));
		}
		if(limit > 0) {
			b.append(String.format(".limit( %d )", limit));
		}
		return b.toString();
	}

	/**
	 * Stages must be BasicDBObject instances; each becomes a line of the form { op: value },
	 * joined with commas inside brackets, then a comma and the options block if there are options.
	 * With no stages and no options the call stays on one line: db.getCollection("c").aggregate();
	 */
	@SuppressWarnings("rawtypes")
	public static String buildAggregateScript(String collection, List stages, AggregationOptions options) {
		StringBuilder b = new StringBuilder();
		final boolean noArray = stages.isEmpty();
		final boolean noOptions;
		String options2;
		if(options == null) {
			noOptions = true;
			options2 = "";
		}
		else {
			options2 = formatOptions(options, 1);
			noOptions = options2.isEmpty() || StringUtils2.isBlank(options2);
		}
		final boolean inline = noArray && noOptions;
		b.append("db").append(String.format(".getCollection(\"%s\")", StringUtils2.escape(collection)));
		b.append(".aggregate(").append(inline ? "" : "\n").append(noArray ? "" : "\t[\n");
		ArrayList<String> lines = new ArrayList<>();
		stages.forEach(new Consumer<BasicDBObject>() {
			@Override
			public void accept(BasicDBObject stage) {
				// Only the first key of each stage is written, taken as its operator.
				String op = stage.keySet().iterator().next();
				lines.add("\t\t{ "+ op + ": " + stage.getString(op) + " }");
			}
		});
		b.append(String.join(",\n", lines));
		b.append(noArray  ? "" : "\n\t] ");
		// The separating comma is written only when both the stage array and the options are
		// present.
		b.append(noArray || noOptions ? "" : ",\n").append(noOptions ? "" : options2);
		b.append(inline ? "" : "\n").append(");");
		return b.toString();
	}

	private static String indent(int count) {
		StringBuilder b = new StringBuilder();
		for(int k = 0; k < count; ++k) {
			b.append("\t");
		}
		return b.toString();
	}

	/**
	 * The outer braces sit at idnt tabs, entries at idnt + 1 and collation fields at idnt + 2. A
	 * null allowDiskUse counts as false, and only true is written.
	 */
	public static String formatOptions(AggregationOptions options, int idnt) {
		StringBuilder b = new StringBuilder();
		b.append(indent(idnt)).append("{\n");
		boolean aduse = Optional.ofNullable(options.getAllowDiskUse()).orElse(false);
		if(aduse) {
			b.append(indent(idnt + 1)).append("allowDiskUse : true,\n");
		}
		Collation c = options.getCollation();
		StringBuilder c1 = new StringBuilder();
		if(c != null) {
			// Each collation field set to a non-null value is written with a trailing comma, the
			// last one included.
			Optional.ofNullable(c.getLocale()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("locale: \"" + v + "\",");
			});
			Optional.ofNullable(c.getStrength()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("strength: " + v.getIntRepresentation() + ",");
			});
			Optional.ofNullable(c.getCaseLevel()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("caseLevel: " + v + ",");
			});
			Optional.ofNullable(c.getCaseFirst()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("caseFirst: \"" + v.getValue() + "\",");
			});
			Optional.ofNullable(c.getNumericOrdering()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("numericOrdering: " + v + ",");
			});
			Optional.ofNullable(c.getAlternate()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("alternate: \"" + v.getValue() + "\",");
			});
			Optional.ofNullable(c.getMaxVariable()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("maxVariable: \"" + v.getValue() + "\",");
			});
			Optional.ofNullable(c.getBackwards()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("backwards: " + v + ",");
			});
			Optional.ofNullable(c.getNormalization()).ifPresent(v -> {
				c1.append("\n").append(indent(idnt + 2)).append("normalization: " + v + ",");
			});
			// The collation block is written whenever a collation object exists, even if all its
			// fields are null.
			b.append(indent(idnt + 1)).append(String.format("collation: {%s", c1)).append("\n").append(indent(idnt + 1)).append("}\n");
		}
		b.append(indent(idnt)).append("}");
		return b.toString();
	}

	public static String formatOptionsTopLevel(AggregationOptions options) {
		return formatOptions(options, 0);
	}
}
