package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a group of conditions in the query builder, kept under its own type by StateRegistry. */
public class QueryGroupState extends SimpleState {

	public QueryGroupState() {
	}

	public QueryGroupState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "QueryGroupState";
	}
}
