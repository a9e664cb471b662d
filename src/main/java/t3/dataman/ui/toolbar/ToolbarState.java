package t3.dataman.ui.toolbar;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a toolbar, kept under its own type by StateRegistry. */
public class ToolbarState extends SimpleState {

	public ToolbarState() {
	}

	public ToolbarState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "ToolbarState";
	}
}
