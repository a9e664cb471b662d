/*
 * A State subclass of type "CollectionTab" with a default version of 2. createStorage builds a
 * CollectionTab from this config and the given environment parameters, which must supply the
 * parent, the appWindow and the tabItem.
 */
package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class CollectionTabConfig extends State {

	public CollectionTabConfig() {
	}
	
	public CollectionTabConfig(Map vals) {
		super(vals);
	}
	
	@Override
	public int defaultVersion() {
		return 2;
	}

	@Override
	public String getType() {
		return "CollectionTab";
	}

	public CollectionTab createTab(Parameters environment) {
		return new CollectionTab(this, environment);
	}

	@Override
	public Stateful createStorage(Parameters parameters) {
		return createTab(parameters);
	}

}
