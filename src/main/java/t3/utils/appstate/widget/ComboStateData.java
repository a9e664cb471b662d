/*
 * Holds a combo's saved "text" and "items" under type "ComboState", version 1; createStorage
 * rebuilds a ComboState around the combo passed under "combo".
 */
package t3.utils.appstate.widget;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class ComboStateData extends State {
	
	public ComboStateData() {
		super();
	}
	
	public ComboStateData(Map<String,Object> params) {
		super(params);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "ComboState";
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return new ComboState(this, params);
	}

}
