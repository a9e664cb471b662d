/*
 * Holds a collection's aggregation pipeline and options, and runs it for the result views through
 * the CollectionSource hooks. A pipeline comes from create with a parsed QueryBuilder, which
 * copies the stages and options of the aggregate calls, or from addStage(name, value) calls.
 * execute, getSize and explain each work on a fresh copy of the pipeline made by stages(), so the
 * paging and counting stages they append never land in the stored pipeline. The documents are
 * always reported as read-only.
 */
package t3.utils.query.model;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBObject;
import com.mongodb.ExplainVerbosity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.BSONObject;

import t3.utils.connman.Connection3;
import t3.utils.explain.ExplainResult;

/**
 * An aggregation on a collection: its pipeline of stages and the options it runs with. Its
 * documents are computed, so they are never written back.
 */
public class AggregateQuery extends CollectionSource {
	/**
	 * Stage order is run order; the getters hand out this live list, so a caller that adds to it
	 * changes what later runs.
	 */
	private final List<DBObject> pipeline = new ArrayList<>();
	/**
	 * Starts as the driver's default options and is replaced when a parsed call carries an options
	 * document or a setter is used.
	 */
	private AggregationOptions options = AggregationOptions.builder().build();
	private String title;

	protected AggregateQuery(String databaseName, String collectionName) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public static AggregateQuery create(String databaseName, String collectionName) {
		return new AggregateQuery(databaseName, collectionName);
	}

	/** The query of a parsed aggregate(pipeline, options) call. */
	public static AggregateQuery create(String databaseName, String collectionName, QueryBuilder builder) {
		AggregateQuery result = create(databaseName, collectionName);
		// Every aggregate call in the chain appends its stages, so two calls give one combined
		// pipeline; calls with other names are skipped.
		for (MethodCall call : builder.getCalls()) {
			if (!"aggregate".equals(call.getName())) {
				continue;
			}
			Object[] args = call.getArguments();
			if (args.length > 0) {
				Object stages = args[0];
				// A list in the first argument is the whole pipeline; each element must be a
				// BSONObject, since addStage casts it.
				if (stages instanceof List) {
					for (Object stage : (List<?>) stages) {
						result.addStage(stage);
					}
				} else if (stages instanceof BSONObject) {
					// A pipeline given as separate stage arguments.
					for (Object stage : args) {
						if (stage instanceof BSONObject && !((BSONObject) stage).keySet().isEmpty()
								&& ((BSONObject) stage).keySet().iterator().next().startsWith("$")) {
							result.addStage(stage);
						}
					}
				}
			}
			// Options are read only in the list form, where the second argument is the options
			// document; with several aggregate calls the last one wins.
			if (args.length > 1 && args[0] instanceof List && args[1] instanceof BSONObject) {
				result.options = toOptions((BSONObject) args[1]);
			}
		}
		return result;
	}

	/**
	 * Copies only these four keys, each only when it has the expected type; any other key or a
	 * wrongly typed value keeps the driver default. For example { maxTimeMS: 5000, cursor: {
	 * batchSize: 20 } } gives a 5000 ms time limit and batches of 20.
	 */
	private static AggregationOptions toOptions(BSONObject map) {
		AggregationOptions.Builder builder = AggregationOptions.builder();
		Object allowDiskUse = map.get("allowDiskUse");
		if (allowDiskUse instanceof Boolean) {
			builder.allowDiskUse((Boolean) allowDiskUse);
		}
		Object bypass = map.get("bypassDocumentValidation");
		if (bypass instanceof Boolean) {
			builder.bypassDocumentValidation((Boolean) bypass);
		}
		Object maxTime = map.get("maxTimeMS");
		if (maxTime instanceof Number) {
			builder.maxTime(((Number) maxTime).longValue(), java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		Object cursor = map.get("cursor");
		if (cursor instanceof BSONObject && ((BSONObject) cursor).get("batchSize") instanceof Number) {
			builder.batchSize(((Number) ((BSONObject) cursor).get("batchSize")).intValue());
		}
		return builder.build();
	}

	/**
	 * Copies the stage's entries into a new BasicDBObject, so the pipeline keeps its own object of
	 * the DBObject type the driver takes.
	 */
	private void addStage(Object stage) {
		BasicDBObject object = new BasicDBObject();
		object.putAll((Map) ((BSONObject) stage).toMap());
		pipeline.add(object);
	}

	/** Appends the stage { name: value }. */
	public void addStage(String name, Object value) {
		pipeline.add(new BasicDBObject(name, value));
	}

	public List<DBObject> getPipeline() {
		return pipeline;
	}

	public List<DBObject> getQueryStages() {
		return pipeline;
	}

	public AggregationOptions getOptions() {
		return options;
	}

	public AggregationOptions getAggregationOptions() {
		return options;
	}

	public AggregationOptions getAggregateOptions() {
		return options;
	}

	public AggregationOptions getRunOptions() {
		return options;
	}

	public void setOptions(AggregationOptions options) {
		this.options = options;
	}

	public void setAggregationOptions(AggregationOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	/** The pipeline to run: an empty one matches every document. */
	private List<DBObject> stages() {
		// A copy, because execute and getSize append $skip, $limit or $group to it.
		List<DBObject> stages = new ArrayList<>(pipeline);
		if (stages.isEmpty()) {
			stages.add(new BasicDBObject("$match", new BasicDBObject()));
		}
		return stages;
	}

	@Override
	protected Cursor execute(int offset, int limit) {
		List<DBObject> stages = stages();
		// $skip goes before $limit, so the limit counts documents after the skipped ones: offset
		// 20 and limit 10 give documents 21 to 30 of the pipeline's output. A zero or negative
		// value adds no stage.
		if (offset > 0) {
			stages.add(new BasicDBObject("$skip", offset));
		}
		if (limit > 0) {
			stages.add(new BasicDBObject("$limit", limit));
		}
		return collection().aggregate(stages, options);
	}

	@Override
	public long getSize() {
		List<DBObject> stages = stages();
		// A $group with a null _id folds all output documents into one that holds their count; any
		// $skip or $limit stage of the pipeline itself takes effect before it.
		stages.add(new BasicDBObject("$group", new BasicDBObject("_id", null).append("count", new BasicDBObject("$sum", 1))));
		try (Cursor cursor = collection().aggregate(stages, options)) {
			// No output documents give no group document at all, hence 0; try-with-resources
			// closes the cursor.
			return cursor.hasNext() ? ((Number) cursor.next().get("count")).longValue() : 0;
		}
	}

	@Override
	public ExplainResult explain(ExplainVerbosity verbosity) {
		return ExplainResult.of(collection().explainAggregate(stages(), options));
	}

	@Override
	public String toString() {
		return databaseName + "." + collectionName + ".aggregate(" + pipeline + ")";
	}
}
