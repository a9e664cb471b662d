package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a query tab, kept under its own type by StateRegistry. */
public class QueryTabState extends SimpleState {

	public QueryTabState() {
	}

	public QueryTabState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryTabState";
	}
}
