/*
 * Concrete collection query tab with two ways in. open and create2 build a fresh tab that restores
 * the default query and then calls initialize. CollectionTabConfig builds one from saved state: it
 * restores builder, view and lock state, then reconnects and loads a sample. createConfig writes
 * that state back, including the database and collection names under the query.* keys that the
 * config constructor reads.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.history.HistoryItem;
import t3.utils.connman.Connection3;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

public final class CollectionTab extends AbstractQueryTab {
	private static final String TYPE_NAME = "CollectionTab";

	static public CollectionTab create2(Composite parent, 
			AppContext appWindow, 
			Connection3 connection, 
			ClosableTabItem tabItem, 
			String database, 
			String collection) {
		CollectionTab tab = new CollectionTab(parent, 
			appWindow, 
			connection, 
			tabItem, 
			database, 
			collection);
		// initialize runs only after the constructor has finished building the widgets.
		tab.initialize();
		return tab;
	}
	
	/** Opens a tab with the documents of a collection in the window, in the folder new tabs go to. */
	public static CollectionTab open(AppContext appWindow, Connection3 connection, String database, String collection) {
		// A new closable item is created in the window's tab folder, the tab is built into it, and
		// only then is the item selected.
		TabFolder2 folder = appWindow.getFolderComposite().getTabFolder();
		ClosableTabItem item = appWindow.getFolderComposite().createTabItem(folder, SWT.NONE, true);
		CollectionTab tab = create2(folder, appWindow, connection, item, database, collection);
		appWindow.getFolderComposite().selectTab(item);
		return tab;
	}

	private CollectionTab(Composite parent, 
		AppContext appWindow, 
		Connection3 connection, 
		ClosableTabItem tabItem, 
		String database, 
		String collection) {
		super(parent, 
			appWindow, 
			connection, 
			tabItem, 
			database, 
			collection);

		restoreDefaultQuery();
	}
	
	CollectionTab(CollectionTabConfig config, Parameters env) {
		// The connection starts as null and is supplied later by restoreConnection. firstLoad is
		// turned off, so the first result does not seed the schema; loadSample does that instead.
		super((Composite) env.get("parent"), 
			(AppContext) env.get("appWindow"), 
			null,
			(ClosableTabItem) env.get("tabItem"),
			(String) config.get("query.database"),
			(String) config.get("query.collection"));
		
		firstLoad = false;
		// Restore order is builder state, then general state, then lock state; lock state needs
		// the saved results tab index.
		restoreBuilderState(config);
		restoreState(config);
		restoreLockState(config);
		
		// Once the connection is back, the parent is redrawn, and the lock toggle handling and
		// schema sampling are queued with runWhenReady.
		restoreConnection(config, connection -> {
			getParent().redraw();
			runWhenReady(this::onLockToggled);
			runWhenReady(CollectionTab.this::loadSample);
		});
	}
	
	@Override
	protected void applyHistoryItem(HistoryItem item) {
		// The query editor is cleared before the history item is applied.
		queryEditor.clear(false);
		super.applyHistoryItem(item);
	}
	
	public final CollectionTabConfig createConfig() {
		// The save calls mirror the restore order of the config constructor, with the database and
		// collection added last under the keys it reads.
		CollectionTabConfig res = new CollectionTabConfig();
		saveTabState(res);
		saveQueryState(res);
		saveBuilderState(res);
		saveState(res);
		saveLockState(res);
		res.set("query.database", getDatabase());
		res.set("query.collection", getCollection());
		return res;
	}

	@Override
	public State captureState() {
		return createConfig();
	}
}
