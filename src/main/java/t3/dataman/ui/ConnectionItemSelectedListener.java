/*
 * Handler for one entry in the first item's submenu, made per connection group by
 * ConnectionMenuShownListener; selecting it asks the main window, reached through that listener's
 * owner, to open the stored connection.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionHandle;

class ConnectionItemSelectedListener extends SelectionAdapter
{
	final ConnectionHandle connection;
	final ConnectionMenuShownListener parent;

	ConnectionItemSelectedListener(ConnectionMenuShownListener p, ConnectionHandle c)
	{
		this.parent = p;
		this.connection = c;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent arg0)
	{
		parent.owner.appWindow.openConnection(connection);
	}
}
