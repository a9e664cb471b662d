package t3.utils.export.restore;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a restore task, kept under its own type by StateRegistry. */
public class RestoreTaskState extends SimpleState {

	public RestoreTaskState() {
	}

	public RestoreTaskState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "RestoreTaskState";
	}
}
