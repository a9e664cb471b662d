/*
 * Keeps a read-only combo whose items match, index for index, the saved connection list, and turns
 * each pick into an open Connection3: the one the connection tree holds, else one this picker
 * opened and still has open, else a new one. Every change of the chosen connection, null included,
 * goes to all listeners. Connections the picker opened itself are closed when it is disposed,
 * while those from the tree are left open.
 */
package t3.utils.export.restore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.gui.fieldchooser.DialogUtils;

/**
 * Picks the MongoDB connection of an import, export or migration: a combo of the saved
 * connections. The chosen one is taken from the connection tree when it is open there, else it is
 * opened here (and closed again when the picker is disposed). Listeners hear each change.
 */
public class CollectionTreeBinder extends Composite {

	private final Combo combo;
	private final List<Connection2> saved = new ArrayList<>();
	private final List<Consumer<Connection3>> listeners = new ArrayList<>();
	/** The connections that this picker opened itself, by id. */
	private final Map<UUID, Connection3> opened = new HashMap<>();
	private Connection3 connection;

	private CollectionTreeBinder(Composite parent, String labelText, boolean fillWidth) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		Layout parentLayout = parent.getLayout();
		// Spanning all columns of a parent GridLayout puts the picker on a row of its own; other
		// parent layouts get no layout data.
		if (parentLayout instanceof GridLayout) {
			GridData data = new GridData(SWT.FILL, SWT.CENTER, fillWidth, false);
			data.horizontalSpan = ((GridLayout) parentLayout).numColumns;
			setLayoutData(data);
		}
		Label label = new Label(this, SWT.NONE);
		label.setText(labelText);
		combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		loadConnections();
		combo.addListener(SWT.Selection, e -> onPicked());
		// Disposal closes only the connections held in opened.
		addListener(SWT.Dispose, e -> closeOpened());
	}

	public static CollectionTreeBinder create(Composite parent) {
		return new CollectionTreeBinder(parent, "Target connection:", true);
	}

	public static CollectionTreeBinder create(Composite parent, String label, boolean fillWidth) {
		return new CollectionTreeBinder(parent, label, fillWidth);
	}

	private void loadConnections() {
		// saved and the combo items are refilled together, so a combo index is also an index into
		// saved.
		saved.clear();
		saved.addAll(ConnectionManager2.getInstance().list());
		combo.removeAll();
		for (Connection2 c : saved) {
			combo.add(c.getDisplayName());
		}
	}

	public Connection3 getConnection() {
		return connection;
	}

	/** Chooses the saved connection with the id, opening it when needed. */
	public void select(UUID connectionId) {
		// A null or unknown id matches nothing and leaves both the choice and the listeners
		// untouched.
		for (int i = 0; i < saved.size(); i++) {
			if (saved.get(i).getId().equals(connectionId)) {
				// combo.select fires no selection event, so onPicked is called directly.
				combo.select(i);
				onPicked();
				return;
			}
		}
	}

	public void setConnection(Connection2 saved) { select(saved == null ? null : saved.getId()); }

	public void selectConnection(UUID connectionId) {
		select(connectionId);
	}

	/** Shows a connection that was opened elsewhere as the chosen one. */
	public void report(Connection3 open) {
		int index = -1;
		// A null connection skips the loop and clears the selection; the connection is only shown
		// and never put in opened, so this picker never closes it.
		for (int i = 0; open != null && i < saved.size(); i++) {
			if (saved.get(i).getId().equals(open.getId())) {
				index = i;
			}
		}
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
		}
		changeTo(open);
	}

	public void addConnectionListener(Consumer<Connection3> listener) {
		listeners.add(listener);
	}

	/** Replaces the listeners by this one. */
	public void setConnectionListener(Consumer<Connection3> listener) {
		listeners.clear();
		listeners.add(listener);
	}

	public void onConnectionChanged(Consumer<Connection3> listener) {
		addConnectionListener(listener);
	}

	private void onPicked() {
		int index = combo.getSelectionIndex();
		// No selection means no connection, and listeners hear null.
		if (index < 0) {
			changeTo(null);
			return;
		}
		Connection2 details = saved.get(index);
		Connection3[] result = new Connection3[1];
		// The one-element array carries the result out of the lambda; the busy cursor shows while
		// a connection may be opened.
		BusyIndicator.showWhile(getDisplay(), () -> result[0] = open(details));
		changeTo(result[0]);
	}

	private Connection3 open(Connection2 details) {
		AppContext app = AppContext.getInstance();
		if (app != null && app.getConnectionManager() != null) {
			Connection3 inTree = app.getConnectionManager().getConnection(details.getId());
			if (inTree != null) {
				return inTree;
			}
		}
		Connection3 own = opened.get(details.getId());
		// A connection opened here earlier is reused unless it has been closed, in which case a
		// new one is opened and replaces the entry.
		if (own != null && !own.isClosed()) {
			return own;
		}
		try {
			own = ConnectionManager2.getInstance().getConnector().connect(details);
			opened.put(details.getId(), own);
			return own;
		} catch (Exception e) {
			Logger.error(e, "Cannot open the connection {}", details.getDisplayName());
			DialogUtils.showError(getShell(), "Connection", "Cannot open the connection " + details.getDisplayName(), e);
			// A failed open is logged and shown, and listeners then hear null.
			return null;
		}
	}

	private void changeTo(Connection3 newConnection) {
		connection = newConnection;
		// The copy lets a listener add or replace listeners while being notified.
		for (Consumer<Connection3> listener : new ArrayList<>(listeners)) {
			listener.accept(newConnection);
		}
	}

	private void closeOpened() {
		for (Connection3 c : opened.values()) {
			c.close();
		}
		opened.clear();
	}
}
