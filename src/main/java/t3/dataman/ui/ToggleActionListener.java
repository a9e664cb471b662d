/*
 * Selection handler that calls toggle() on the owning menu's main window, the same call
 * ClearActionListener makes.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	ToggleActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.appWindow.toggle();
	}
}
