package t3.utils.export.restore;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the options of a restore tab, kept under its own type by StateRegistry. */
public class RestoreOptionsState extends SimpleState {

	public RestoreOptionsState() {
	}

	public RestoreOptionsState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "RestoreOptionsState";
	}
}
