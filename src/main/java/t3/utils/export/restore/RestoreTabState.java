package t3.utils.export.restore;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a restore tab, kept under its own type by StateRegistry. */
public class RestoreTabState extends SimpleState {

	public RestoreTabState() {
	}

	public RestoreTabState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "RestoreTabState";
	}
}
