package t3.dataman.mongodb.ui.query;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * The saved state of the visual query builder: the reference to its root group and the
 * projection and sort it was given.
 */
public class QueryBuilderState extends State {

	public QueryBuilderState() {
	}

	public QueryBuilderState(Map values) {
		super(values);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "QueryBuilder";
	}

	/** The builder is rebuilt by its tab, which then takes this state; it is never created from it alone. */
	@Override
	public Stateful createStorage(Parameters params) {
		return null;
	}
}
