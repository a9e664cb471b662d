package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a field row of the query builder, kept under its own type by StateRegistry. */
public class QueryFieldState extends SimpleState {

	public QueryFieldState() {
	}

	public QueryFieldState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryFieldState";
	}
}
