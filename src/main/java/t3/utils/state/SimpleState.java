package t3.utils.state;

import java.util.Map;

/** a State with version 1 and no storage of its own */
public abstract class SimpleState extends State {
	
	public SimpleState() {
		super();
	}
	
	public SimpleState(Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return null;
	}

}
