package t3.utils.gui.theming;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;

/**
 * Theming of JavaFX nodes: the key of a node's theme state in its properties, and the listener
 * that re-applies the state when the node moves to another parent.
 */
public final class FxTheming {

	public static final Object stateDataKey = new Object();

	private FxTheming() {
	}

	/** Re-applies the node's theme state whenever its parent changes. */
	public static InvalidationListener parentListener(Node node) {
		return observable -> {
			Object state = node.getProperties().get(stateDataKey);
			if (state instanceof ThemeState) {
				((ThemeState) state).refresh();
			}
		};
	}
}
