package t3.workspace.session;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a window of a session, kept under its own type by StateRegistry. */
public class SessionWindowState extends SimpleState {

	public SessionWindowState() {
	}

	public SessionWindowState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "SessionWindowState";
	}
}
