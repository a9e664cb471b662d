package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab with a folder of result tabs and keyboard traversal between its editor and its results.
 */
public interface ResultTabProvider {

	CTabFolder getResultTabs();

	void refresh();

	void resetFocusLevel();

	boolean traverseUp();

	boolean traverseDown();

	boolean isActive();

	boolean isUsable();
}
