package t3.utils.export.restore;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the selection of a restore tab, kept under its own type by StateRegistry. */
public class RestoreSelectionState extends SimpleState {

	public RestoreSelectionState() {
	}

	public RestoreSelectionState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "RestoreSelectionState";
	}
}
