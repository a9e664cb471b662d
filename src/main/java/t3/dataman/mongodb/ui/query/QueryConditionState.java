package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.dataman.mongodb.query.FieldCondition;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * The saved state of a condition of the query builder: field name, operator, value and type, and
 * whether it is included.
 */
public class QueryConditionState extends State {

	public QueryConditionState() {
	}

	public QueryConditionState(Map values) {
		super(values);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "QueryCondition";
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return new FieldCondition(this, params);
	}
}
