package t3.utils.gui;

import t3.utils.state.State;

/**
 * A tab that checks its unsaved changes before it closes.
 */
public interface Closable {

	State captureState();

	boolean checkUnsaved();

	boolean requestClose(boolean bulk);

	void dispose();
}
