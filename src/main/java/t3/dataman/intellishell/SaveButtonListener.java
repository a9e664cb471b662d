/*
 * Handles a split save tool item. The arrow opens the menu below the button. A plain click calls
 * SaveListener.save with askForPath false, so a file dialog appears only when the script has no
 * path yet.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The save drop-down button: its arrow opens the menu (save, save as), the button itself saves.
 */
class SaveButtonListener extends SelectionAdapter
{
	final IntelliShellComposite owner;
	final ToolItem button;
	final Menu menu;

	SaveButtonListener(IntelliShellComposite owner, ToolItem button, Menu menu)
	{
		this.owner = owner;
		this.button = button;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (e.detail == SWT.ARROW)
		{
			Rectangle bounds = button.getBounds();
			// The toolbar is reached through getParent(); it turns the button's bottom-left corner
			// into display coordinates.
			Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			menu.setLocation(location);
			menu.setVisible(true);
		}
		else
		{
			SaveListener.save(owner, false);
		}
	}
}
