/*
 * Holds a checkbox's saved "checked" value under type "CheckboxState", version 1, and rebuilds a
 * CheckboxState around the widget passed under "checkbox" when createStorage is called.
 */
package t3.utils.appstate.widget;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class CheckboxStateData extends State {

	public CheckboxStateData() {
		super();
	}

	public CheckboxStateData(Map<String,Object> params) {
		super(params);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "CheckboxState";
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return new CheckboxState(this, params);
	}

}
