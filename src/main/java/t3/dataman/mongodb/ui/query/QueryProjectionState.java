package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the projection part of the query builder, kept under its own type by StateRegistry. */
public class QueryProjectionState extends SimpleState {

	public QueryProjectionState() {
	}

	public QueryProjectionState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryProjectionState";
	}
}
