package app.utils.docsview;

import org.eclipse.swt.widgets.Menu;

/**
 * The owner of a results grid fills the grid's context menu for the current selection.
 */
public interface GridListener {

	/** Adds the menu items the selection allows; menu is empty when this is called. */
	void fillMenu(Menu menu, ContextMenu context);
}
