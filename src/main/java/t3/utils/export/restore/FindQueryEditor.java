/*
 * Builds a form of a connection picker and two editable combos, database and collection, wired so
 * that each change flows downward. A new connection refills the database list, and a database
 * change refills the collection list while keeping the collection text the user typed. Listeners
 * added through the on...Changed methods are told after each step. A name list that fails to load
 * becomes an empty list.
 */
package t3.utils.export.restore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection3;

/**
 * Picks a connection, one of its databases and one of the database's collections; a name may also
 * be typed. Listeners hear each change.
 */
public class FindQueryEditor extends Composite {

	private final QuerySourceType type;
	private final CollectionTreeBinder connectionPicker;
	private final Combo databaseCombo;
	private final Combo collectionCombo;
	/**
	 * Listeners are called in the order they were added, and none is ever removed.
	 */
	private final List<Consumer<Connection3>> connectionListeners = new ArrayList<>();
	private final List<Consumer<String>> databaseListeners = new ArrayList<>();
	private final List<Consumer<String>> collectionListeners = new ArrayList<>();

	public FindQueryEditor(Composite parent, QuerySourceType type, int style) {
		super(parent, style);
		this.type = type;
		setLayout(new GridLayout(2, false));
		if (parent.getLayout() instanceof GridLayout) {
			setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		connectionPicker = CollectionTreeBinder.create(this, "Connection:", true);
		new Label(this, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(this, SWT.DROP_DOWN);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Collection:");
		collectionCombo = new Combo(this, SWT.DROP_DOWN);
		collectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Each connection change runs the whole chain: database items, then connection listeners,
		// then databaseChanged. That last step refreshes the collections and fires the database
		// listeners even when the database text has not changed.
		connectionPicker.addConnectionListener(connection -> {
			databaseCombo.setItems(connection == null ? new String[0] : names(connection::getDatabaseNames));
			connectionListeners.forEach(l -> l.accept(connection));
			databaseChanged();
		});
		// Modify fires on typing and also on setText, so setDatabase also triggers the collection
		// refresh.
		databaseCombo.addListener(SWT.Modify, e -> databaseChanged());
		collectionCombo.addListener(SWT.Modify, e -> collectionListeners.forEach(l -> l.accept(getCollection())));
	}

	private void databaseChanged() {
		Connection3 connection = getConnection();
		String database = getDatabase();
		// The typed collection is kept across the refill of the items and put back after it. A
		// name such as 'orders' typed before a database switch survives even if the new database
		// has no such collection.
		String typed = collectionCombo.getText();
		// Without a connection, or with a blank database, the list is emptied instead of queried.
		// getDatabase trims, so a database of only spaces counts as blank.
		collectionCombo.setItems(connection == null || database.isEmpty() ? new String[0]
				: names(() -> connection.getCollectionNames(database, false, type != QuerySourceType.SOURCE)));
		collectionCombo.setText(typed);
		databaseListeners.forEach(l -> l.accept(database));
	}

	/**
	 * Any exception while listing is logged at debug level and yields an empty array, so the combo
	 * just shows no choices.
	 */
	private static String[] names(java.util.function.Supplier<List<String>> list) {
		try {
			return list.get().toArray(new String[0]);
		} catch (Exception e) {
			Logger.debug(e, "Listing names");
			return new String[0];
		}
	}

	public Connection3 getConnection() {
		return connectionPicker.getConnection();
	}

	/**
	 * Trimmed, so surrounding spaces never reach listeners or callers.
	 */
	public String getDatabase() {
		return databaseCombo.getText().trim();
	}

	public String getCollection() {
		return collectionCombo.getText().trim();
	}

	public void selectConnection(java.util.UUID connectionId) {
		connectionPicker.select(connectionId);
	}

	public void setDatabase(String database) {
		// Null becomes empty text, and the Modify listener then runs databaseChanged.
		databaseCombo.setText(database == null ? "" : database);
	}

	public void setCollection(String collection) {
		collectionCombo.setText(collection == null ? "" : collection);
	}

	public void selectCollection(String collection) {
		setCollection(collection);
	}

	public void onConnectionChanged(Consumer<Connection3> listener) {
		connectionListeners.add(listener);
	}

	public void onDatabaseChanged(Consumer<String> listener) {
		databaseListeners.add(listener);
	}

	public void onCollectionChanged(Consumer<String> listener) {
		collectionListeners.add(listener);
	}
}
