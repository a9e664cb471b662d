package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab whose focus moves between areas (its tab folder and its stages) with the keyboard.
 */
public interface IFocusAreaParticipant {

	CTabFolder getTabFolder();

	void resetFocusState();

	boolean traverseBackward();

	boolean traverseForward();

	void refresh();
}
