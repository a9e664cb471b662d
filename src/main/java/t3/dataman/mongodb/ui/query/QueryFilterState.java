package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the filter part of the query builder, kept under its own type by StateRegistry. */
public class QueryFilterState extends SimpleState {

	public QueryFilterState() {
	}

	public QueryFilterState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryFilterState";
	}
}
