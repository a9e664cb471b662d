package t3.utils.bson.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;

import t3.utils.bson.completion.context.QueryContext;

/**
 * What the completion of an aggregation stage editor knows about its stage: the context the
 * pipeline runs in, the collection (the label of the editor) and the position of the stage among
 * the stages of the pipeline. The suppliers are asked each time, so they follow edits.
 */
public class StageQueryRunner {
	private QueryContext context;
	private final String database;
	private final Supplier<String> label;
	private Supplier<? extends Pair<Integer, ? extends List<?>>> stages;

	public StageQueryRunner(QueryContext context, String database, Supplier<String> label,
			Supplier<? extends Pair<Integer, ? extends List<?>>> stages) {
		this.context = context;
		this.database = database;
		this.label = label;
		this.stages = stages;
	}

	public QueryContext getContext() {
		return context;
	}

	public String getDatabase() {
		return database;
	}

	public String getLabel() {
		return label.get();
	}

	/** The index of the stage, or -1 once released. */
	public int getStageIndex() {
		return stages == null ? -1 : stages.get().getFirst();
	}

	/** The stages that come before this one. */
	public List<?> getPrecedingStages() {
		if (stages == null) {
			return java.util.Collections.emptyList();
		}
		Pair<Integer, ? extends List<?>> pair = stages.get();
		return pair.getSecond().subList(0, Math.min(Math.max(0, pair.getFirst()), pair.getSecond().size()));
	}

	/** Lets go of the connection and the stages, when the editor is disposed. */
	public void release() {
		context = null;
		stages = null;
	}
}
