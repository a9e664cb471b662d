/*
 * Handler that ConnectionMenuShownListener puts on the third item in single mode; a click runs the
 * main window's alternative copy to the current connection.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ThirdItemSelectedListener extends SelectionAdapter
{
	final ConnectionMenuShownListener parent;

	ThirdItemSelectedListener(ConnectionMenuShownListener p)
	{
		this.parent = p;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		parent.owner.appWindow.copyToCurrentConnectionAlt();
	}
}
