package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A query tab on a database: its results folder, its place (tab or window), errors, update state, closing and keyboard traversal between its areas.
 */
public interface DatabaseTab {

	CTabFolder getResultsFolder();

	boolean isInWindow();

	void reportError(String message, Exception error);

	void setUpdating(boolean updating);

	boolean canClose();

	void resetFocus();

	boolean canTraverseNext();

	boolean canTraversePrevious();
}
