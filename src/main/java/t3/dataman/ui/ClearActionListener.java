/*
 * Selection handler that calls toggle() on the owning menu's main window, exactly as
 * ToggleActionListener does.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	ClearActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		this.owner.appWindow.toggle();
	}
}
