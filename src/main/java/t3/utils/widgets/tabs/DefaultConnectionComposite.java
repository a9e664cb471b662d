package t3.utils.widgets.tabs;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection3;
import t3.utils.state.State;

/**
 * Connection composite whose connection is optional when saving and
 * restoring state.
 */
public abstract class DefaultConnectionComposite
		extends ConnectionComposite {

	public DefaultConnectionComposite(
			final Composite parent, 
			final int style,
			final Connection3 conn) {
		super(parent, style, conn);
	}

	@Override
	protected final Connection3 loadConnection(final State state) {
		// Unlike the base version, a missing or closed connection returns null and leaves the
		// content open.
		Connection3 conn = null;
		// the saved state may contain no connection id
		final Object cid = state.get("connectionId");
		if(cid != null) {
			// The id stays pending even when the lookup finds no connection.
			setPendingConnectionId(UUID.fromString((String)cid));
			conn = AppContext.getInstance().getConnectionManager().getConnection(
					getConnectionId());
		}
		if(conn != null) {
			setConnection(conn);
			return conn;
		}
		return null;
	}
	
	/**
	 * Support saving state without a connection.
	 */
	@Override
	protected void saveState(final State state) {
		// save connection data only if there is a connection
		if(getConnection() != null) {
			super.saveState(state);
		}
	}

}
