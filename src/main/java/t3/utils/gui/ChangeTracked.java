package t3.utils.gui;

import t3.utils.state.State;

/**
 * A tab that tracks its changes: it confirms closing and can be closed by force.
 */
public interface ChangeTracked {

	State saveState();

	boolean confirmClose();

	boolean tryClose(boolean force);

	void refresh();
}
