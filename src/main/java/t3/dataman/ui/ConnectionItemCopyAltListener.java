package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionHandle;

/**
 * Copies to the connection chosen from the third submenu, in the form of the third item.
 */
class ConnectionItemCopyAltListener extends SelectionAdapter
{
	final ConnectionHandle connection;
	final ConnectionMenuShownListener parent;

	ConnectionItemCopyAltListener(ConnectionMenuShownListener p, ConnectionHandle c)
	{
		this.parent = p;
		this.connection = c;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent arg0)
	{
		parent.owner.appWindow.copyToConnectionAlt(connection);
	}
}
