package t3.utils.export.restore;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the target of a restore tab, kept under its own type by StateRegistry. */
public class RestoreTargetState extends SimpleState {

	public RestoreTargetState() {
	}

	public RestoreTargetState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "RestoreTargetState";
	}
}
