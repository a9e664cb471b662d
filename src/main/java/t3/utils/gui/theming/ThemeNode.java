package t3.utils.gui.theming;

/**
 * A themed object seen by the theme rules: its type and the node of its parent.
 */
public final class ThemeNode {

	private final Object target;
	private final ThemeState state;
	private final Theme theme;

	ThemeNode(Theme theme, Object target, ThemeState state) {
		this.theme = theme;
		this.target = target;
		this.state = state;
	}

	public Class getType() {
		return target.getClass();
	}

	/** The node of the parent object, or null at the top. */
	public ThemeNode getParent() {
		Object parent = state.getParent();
		return parent == null ? null : theme.nodeOf(parent);
	}

	Object getTarget() {
		return target;
	}

	ThemeState getState() {
		return state;
	}
}
