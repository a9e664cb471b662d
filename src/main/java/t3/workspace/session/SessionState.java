package t3.workspace.session;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a session, kept under its own type by StateRegistry. */
public class SessionState extends SimpleState {

	public SessionState() {
	}

	public SessionState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "SessionState";
	}
}
