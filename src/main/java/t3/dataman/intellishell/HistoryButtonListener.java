/*
 * Handles a split tool item. A click on its arrow (detail SWT.ARROW) pops the menu up below the
 * button. Any other selection passes the editor's selected text to the tab's previewQuery().
 */
package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The history drop-down button: its arrow opens the menu (search, clear), the button itself
 * opens the history search.
 */
class HistoryButtonListener extends SelectionAdapter
{
	final IntelliShellComposite owner;
	final ToolItem button;
	final ToolBar toolBar;
	final Menu menu;

	HistoryButtonListener(IntelliShellComposite owner, ToolItem button, ToolBar toolBar, Menu menu)
	{
		this.owner = owner;
		this.button = button;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (e.detail == SWT.ARROW)
		{
			Rectangle bounds = button.getBounds();
			// The button's bounds are relative to the toolbar, so the toolbar converts the
			// button's bottom-left corner to display coordinates.
			Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
			menu.setLocation(location);
			menu.setVisible(true);
		}
		else
		{
			owner.previewQuery(owner.getEditorTextWidget().getSelectionText());
		}
	}
}
