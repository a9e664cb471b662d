package t3.dataman.currentops;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved form of a CurrentOperationsTab: its database and collection, its filters, retention and
 * update frequency, and its view type.
 */
public class CurrentOpsState extends State {

	public CurrentOpsState() {
		super();
	}

	public CurrentOpsState(Map<String, Object> in) {
		super(in);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "CurrentOperationsTab";
	}

	@Override
	public Stateful createStorage(Parameters parameters) {
		return new CurrentOperationsTab(this, parameters);
	}
}
