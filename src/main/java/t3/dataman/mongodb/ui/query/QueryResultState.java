package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the result area of a query tab, kept under its own type by StateRegistry. */
public class QueryResultState extends SimpleState {

	public QueryResultState() {
	}

	public QueryResultState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryResultState";
	}
}
