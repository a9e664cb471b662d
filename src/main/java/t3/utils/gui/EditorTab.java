package t3.utils.gui;

import t3.utils.state.State;

/**
 * An editor tab with its session state and keyboard traversal between its levels.
 */
public interface EditorTab {

	State getState();

	boolean handleTraverseNext();

	boolean handleTraversePrevious();

	void resetTabLevel();
}
