/*
 * Holds a function tab's saved state, with type FunctionTab and version 1; createStorage rebuilds
 * the tab through the restore constructor, which reads functionName, needsSave and newFuncCounter.
 */
package t3.dataman.function.tab;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class FunctionTabState extends State {

	public FunctionTabState() {
		super();
	}
	
	public FunctionTabState(Map<String, Object> in) {
		super(in);
	}
	
	@Override
	public int defaultVersion() {
		return 1;
	}
	
	@Override
	public String getType() {
		return "FunctionTab";
	}
	
	public FunctionTab createTab(Parameters rp) {
		return new FunctionTab(this, rp);
	}

	@Override public Stateful createStorage(Parameters rp) {
		return createTab(rp);
	}
	
}
