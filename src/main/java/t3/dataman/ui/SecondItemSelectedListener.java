/*
 * Handler that ConnectionMenuShownListener puts on the second item in single mode; a click copies
 * to the current connection through the main window.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondItemSelectedListener extends SelectionAdapter
{
	final ConnectionMenuShownListener parent;

	SecondItemSelectedListener(ConnectionMenuShownListener p)
	{
		this.parent = p;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		parent.owner.appWindow.copyToCurrentConnection();
	}
}
