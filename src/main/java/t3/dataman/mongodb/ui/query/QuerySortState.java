package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the sort part of the query builder, kept under its own type by StateRegistry. */
public class QuerySortState extends SimpleState {

	public QuerySortState() {
	}

	public QuerySortState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QuerySortState";
	}
}
