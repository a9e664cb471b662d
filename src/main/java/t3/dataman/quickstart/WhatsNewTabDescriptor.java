/*
 * Saved-state record of type "WhatsNewTab", version 1, with no fields; restoring it builds a
 * WhatsNewPage from Parameters, which must hold the parent Composite under "parent".
 */
package t3.dataman.quickstart;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class WhatsNewTabDescriptor extends State {

	public WhatsNewTabDescriptor() {}

	public WhatsNewTabDescriptor(Map<String, Object> source) {
		super(source);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "WhatsNewTab";
	}

	@Override
	public Stateful createStorage(Parameters parameters) {
		return createTab(parameters);
	}

	public WhatsNewPage createTab(Parameters parameters) {
		return new WhatsNewPage(this, parameters);
	}
}
