/*
 * The contract FindBar calls back into: it counts and validates matches, clears the selection, and
 * toggles highlights and status for the searched content.
 */
package t3.utils.gui;

public interface FindBarOwner {

	void setBarVisible(boolean visible);

	int countMatches(String searchText, boolean matchCase, boolean scan);

	void clearHighlights();

	boolean isValidMatch(int index);

	void deselect();

	default void setHighlightVisible(boolean visible) {
	}

	boolean isEditable();

	void findNext();

	void findPrevious();

	boolean hasSearchText();

	void setStatusVisible(boolean visible);

	boolean isBarVisible();

}
