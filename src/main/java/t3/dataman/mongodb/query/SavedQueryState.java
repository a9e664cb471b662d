package t3.dataman.mongodb.query;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * The saved state of a query group: its connector ("glue") and references to its members.
 */
public class SavedQueryState extends State {

	public SavedQueryState() {
	}

	public SavedQueryState(Map values) {
		super(values);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "QueryGroup";
	}

	public QueryConnector getGlue() {
		Object glue = get("glue");
		return QueryConnector.getByString(glue == null ? null : glue.toString());
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return new QueryGroup(this, params);
	}
}
