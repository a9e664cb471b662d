/*
 * Closes the stored connection when the widget it listens to is disposed, as long as both the
 * connection and the handle supplied at construction are non-null; with either null it does
 * nothing.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.connman.Connection3;
import t3.utils.connman.handle.ConnectionHandle;

class SessionDisposeListener
implements DisposeListener
{

	SessionDisposeListener(AppContext owner, Connection3 connection, ConnectionHandle handle)
	{
		this.owner = owner;
		this.connection = connection;
		this.handle = handle;
	}

	final AppContext owner;
	
	final Connection3 connection;
	
	final ConnectionHandle handle;
	
	public void widgetDisposed(DisposeEvent e) {
		if (connection!=null && handle!=null)
			connection.close();
	}

}
