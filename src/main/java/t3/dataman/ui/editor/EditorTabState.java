package t3.dataman.ui.editor;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of an editor tab, kept under its own type by StateRegistry. */
public class EditorTabState extends SimpleState {

	public EditorTabState() {
	}

	public EditorTabState(Map map) {
		super(map);
	}

	@Override
	public String getType() {
		return "EditorTabState";
	}
}
