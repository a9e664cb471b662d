package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * Keyboard traversal between the areas of a tab (its editors and its results folder).
 */
public interface TabNavigation {

	CTabFolder getResultsFolder();

	void resetFocus();

	boolean focusNext();

	boolean focusPrevious();
}
