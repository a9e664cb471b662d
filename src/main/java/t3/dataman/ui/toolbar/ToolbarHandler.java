package t3.dataman.ui.toolbar;

/**
 * A tab whose content is driven from its toolbar and can still copy its selection from the Edit
 * menu, without a documents view.
 */
public interface ToolbarHandler {

	/** Copies the selection of the tab to the clipboard. */
	void copy();
}
