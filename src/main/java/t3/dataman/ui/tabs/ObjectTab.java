package t3.dataman.ui.tabs;

import app.utils.docsview.ContextMenu;
import app.utils.docsview.FieldDisplayMode;

/**
 * A tab other than a query tab that shows documents: the Edit menu copies from it and selects
 * all of it, and reads from its context menu what is selected.
 */
public interface ObjectTab {

	/** Copies the selection in the given form. */
	void copy(FieldDisplayMode mode);

	/** The actions of the documents view, which also tell what is selected. */
	ContextMenu getContextMenu();

	void selectAll();
}
