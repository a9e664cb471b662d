/*
 * Holds a Text widget's saved "text" under type "TextState", version 1. createStorage delegates to
 * createWidget, which returns the rebuilt binding typed as TextState, using the widget passed
 * under "text".
 */
package t3.utils.appstate.widget;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class TextStateData extends State {
	
	public TextStateData() {
		super();
	}
	
	public TextStateData(Map<String,Object> params) {
		super(params);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "TextState";
	}
	
	public TextState createWidget(Parameters params) {
		return new TextState(this, params);
	}
	
	@Override
	public Stateful createStorage(Parameters params) {
		return createWidget(params);
	}
}
