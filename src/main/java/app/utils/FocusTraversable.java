package app.utils;

/**
 * A tab through whose areas (the tab itself, its results folder) the keyboard moves the focus.
 */
public interface FocusTraversable {
	void resetFocus();

	boolean canTraverseNext();

	boolean canTraversePrevious();
}
