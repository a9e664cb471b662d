package t3.utils.layout;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a layout, kept under its own type by StateRegistry. */
public class LayoutState extends SimpleState {

	public LayoutState() {
	}

	public LayoutState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "LayoutState";
	}
}
