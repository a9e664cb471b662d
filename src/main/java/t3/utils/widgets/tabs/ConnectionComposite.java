package t3.utils.widgets.tabs;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection3;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Composite holding a cached reference to a connection object.
 */
public abstract class ConnectionComposite extends BaseComposite {

	private Connection3 connection;
	
	private UUID pendingConnectionId = null;
	
	private boolean readOnly;
	
	public ConnectionComposite(
			final Composite parent, 
			final int style,
			final Connection3 conn) {
		super(parent, style);
		connection = conn;
	}
	
	/**
	 * Fetch the cached Connection3 object.
	 */
	public Connection3 getConnection() {
		return connection;
	}
	
	/**
	 * Return the connection id for the cached Connection3 object, or the
	 * pending id, if no object has been created yet.
	 */
	public UUID getConnectionId() {
		// Falls back to the pending id. That id is set while loading state even when no connection
		// is found.
		return connection != null ? connection.getId() : pendingConnectionId;
	}
	
	/**
	 * Set the Connection3 object.
	 */
	public void setConnection(final Connection3 connection) {
		this.connection = connection;
		// A null connection keeps the previous readOnly value.
		if(connection != null){
			readOnly = connection.getConfig().isReadOnly();
		}
	}
	
	public boolean usesDefaultConnection() {
		return true;
	}
	
	public String getDatabase() {
		return null;
	}
	
	public String getLabel() {
		return null;
	}
	
	protected void setPendingConnectionId(UUID pendingConnectionId) {
		this.pendingConnectionId = pendingConnectionId;
	}
	
	protected boolean isReadOnly() {
		return readOnly;
	}
	
	protected void setReadOnly(boolean value) {
		this.readOnly = value;
	}
	
	/**
	 * Save connection id and connection server version.
	 */
	protected void saveState(final State state) {
		// Requires a connection; a null one fails here. The version is stored as a list of
		// Integer, which isServerVersionAtLeast reads back as three parts.
		final Connection3 c = getConnection();
		final List versions = IntStream.of(c.getServerVersion())
				.boxed().collect(Collectors.toList());
		state.set("connectionId", c.getId().toString());
		state.set("serverVersion", versions);
	}
	
	/** Saves the connection id and server version when there is a connection. */
	protected void saveConnection(final State state) {
		if(getConnection() != null) {
			saveState(state);
		}
	}
	
	/** The base state of a tab on a connection holds the connection as well (see loadStateThen). */
	@Override
	public void saveControls(final State state) {
		super.saveControls(state);
		saveConnection(state);
	}
	
	protected void saveConnectionState(final State state) {
		saveConnection(state);
	}
	
	/** Loads the saved connection later, then passes it to consumer (see loadStateThen). */
	protected void restoreConnection(final State state, final Consumer consumer) {
		loadStateThen(state, consumer);
	}
	
	protected void restoreConnectionState(final State state, final Consumer<Connection3> consumer) {
		loadStateThen(state, consumer);
	}
	
	protected final void loadStateThen(
			final State state, 
			final Consumer<Connection3> consumer) {
		// Loading runs asynchronously. The consumer is called only when the connection manager
		// still knows the connection.
		runAsync(() -> {
			final Connection3 c = loadConnection(state);
			if(c != null && consumer != null) {
				consumer.accept(c);
			}
		});
	}
	
	protected Connection3 loadConnection(final State state) {
		// The state must hold a connectionId string, and a missing one throws. The id stays
		// pending even if the lookup fails.
		pendingConnectionId = UUID.fromString((String) state.get("connectionId"));
		final Connection3 conn = AppContext.getInstance().getConnectionManager().
				getConnection(pendingConnectionId);
		if(conn != null) {
			setConnection(conn);
			return conn;
		}
		// connection has been closed in the meantime
		closeContent();
		return null;
	}
	
	protected boolean isServerVersionAtLeast(
			final int major, 
			final int minor, 
			final int patch) {
		if(connection != null) {
			return connection.isVersionAtLeast(major, minor, patch);
		}
		// no connection yet: use the server version saved in the state
		// being restored
		final State state = Stateful.currentState();
		// Without a live connection, this only works while a state is being restored.
		if(state == null) {
			throw new IllegalStateException();
		}
		final int[] source = new int[] {major, minor, patch};
		final List<Integer> target = (List<Integer>) state.get(
				"serverVersion");
		// The saved version must have exactly three parts.
		if(target == null || target.size() != 3) {
			throw new IllegalStateException();
		}
		// Fields are compared in order and the first difference decides. For 3.4.0 against a saved
		// 3.6.2, 4 < 6 gives true. For 4.0.0 against 3.6.2, 4 > 3 gives false.
		for(int i = 0; i < 3; i++) {
			if(source[i] < target.get(i)) {
				return true;
			}
			if(source[i] > target.get(i)) {
				return false;
			}
		}
		// versions are equal
		return true;
	}
	
	protected boolean isServerVersionAtLeastMinor(
			final int major, 
			final int minor) {
		// Patch is fixed to 0, so 3.4 is compared as 3.4.0.
		return isServerVersionAtLeast(major, minor, 0);
	}
		
}
