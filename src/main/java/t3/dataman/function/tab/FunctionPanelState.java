package t3.dataman.function.tab;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved form of a FunctionManagerPanel: its database, its info bar and the states of its editor
 * tabs.
 */
public class FunctionPanelState extends State {

	public FunctionPanelState() {
		super();
	}

	public FunctionPanelState(Map<String, Object> in) {
		super(in);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "FunctionManagerPanel";
	}

	/** Stores a reference to the state of a part of the panel under that part's own key. */
	public void attach(Stateful part) {
		save(part);
	}

	@Override
	public Stateful createStorage(Parameters parameters) {
		return new FunctionManagerPanel(this, parameters);
	}
}
