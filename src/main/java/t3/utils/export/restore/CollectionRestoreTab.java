/*
 * Shows and edits an import that copies one collection into a target: the source is chosen in a
 * FindQueryEditor and the target through the base class's createTarget. Every change of
 * connection, database or collection marks the tab dirty, and unit() rebuilds a
 * CollectionImportUnit from the screen each time a task is saved or run.
 */
package t3.utils.export.restore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import app.task.CollectionImportTask;
import app.task.Task;
import t3.dataman.ui.AppContext;
import t3.utils.export.units2.CollectionImportUnit;
import t3.utils.export.units2.CollectionSource;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The tab of an import from another collection: the source collection (on any connection) and
 * the target collection.
 */
public class CollectionRestoreTab extends ImportTaskTab {

	private final FindQueryEditor source;
	/**
	 * The source connection id of the unit the tab was opened with, used while the editor has no
	 * connection.
	 */
	private final UUID sourceConnectionId;

	private CollectionRestoreTab(Composite parent, String taskName, CollectionImportUnit unit) {
		super(parent, taskName);
		Group group = new Group(this, SWT.NONE);
		group.setText("Source");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		source = new FindQueryEditor(group, QuerySourceType.SOURCE, SWT.NONE);
		sourceConnectionId = unit.getSource().getConnectionId();
		source.selectConnection(sourceConnectionId);
		source.setDatabase(unit.getSource().getDatabase());
		source.setCollection(unit.getSource().getCollection());
		source.onConnectionChanged(c -> markDirty());
		source.onDatabaseChanged(d -> markDirty());
		source.onCollectionChanged(c -> markDirty());
		createTarget(unit.getDescriptor());
	}

	public static CollectionRestoreTab create(TabFolder2 folder, ClosableTabItem item, String taskName,
			CollectionImportUnit unit) {
		// The constructor is private, so every tab is built here and gets afterCreate once it is
		// constructed.
		CollectionRestoreTab tab = new CollectionRestoreTab(folder, taskName, unit);
		tab.afterCreate();
		return tab;
	}

	private CollectionImportUnit unit() {
		// Without an open connection the saved id keeps the source pointing at the same
		// connection.
		UUID id = source.getConnection() != null ? source.getConnection().getId() : sourceConnectionId;
		return new CollectionImportUnit(readTarget(), CollectionSource.of(id, source.getDatabase(), source.getCollection()));
	}

	@Override
	protected List<String> sourceErrors() {
		List<String> errors = new ArrayList<>();
		// Both names must be non-empty; the connection is not checked here.
		if (source.getDatabase().isEmpty() || source.getCollection().isEmpty()) {
			errors.add("Choose the source collection");
		}
		return errors;
	}

	@Override
	protected Task createTask(String name) {
		return new CollectionImportTask(name, unit());
	}

	@Override
	protected void run() {
		AppContext.getInstance().runImport(unit());
	}
}
