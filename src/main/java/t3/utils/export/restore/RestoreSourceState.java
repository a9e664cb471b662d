package t3.utils.export.restore;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the source of a restore tab, kept under its own type by StateRegistry. */
public class RestoreSourceState extends SimpleState {

	public RestoreSourceState() {
	}

	public RestoreSourceState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "RestoreSourceState";
	}
}
