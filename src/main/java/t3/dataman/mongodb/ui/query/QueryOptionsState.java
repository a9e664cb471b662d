package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the options part of the query builder, kept under its own type by StateRegistry. */
public class QueryOptionsState extends SimpleState {

	public QueryOptionsState() {
	}

	public QueryOptionsState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryOptionsState";
	}
}
