/*
 * Handler that ConnectionMenuShownListener puts on the first item in single mode; a click opens
 * the current connection through the main window.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstItemSelectedListener extends SelectionAdapter
{
	final ConnectionMenuShownListener parent;

	FirstItemSelectedListener(ConnectionMenuShownListener p)
	{
		this.parent = p;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		parent.owner.appWindow.openCurrentConnection();
	}
}
