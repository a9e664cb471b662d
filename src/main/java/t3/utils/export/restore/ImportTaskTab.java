package t3.utils.export.restore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import app.task.Task;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import t3.dataman.ui.TabManager;
import t3.utils.export.InsertionMode;
import t3.utils.export.units2.ImportTarget;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;

/**
 * The common part of the CSV, JSON and collection import tabs: the task toolbar (save, save as,
 * execute) and the target collection with its insertion mode.
 */
abstract class ImportTaskTab extends BaseComposite {

	protected final TaskSaveHandler saveHandler;
	protected FindQueryEditor target;
	protected Combo modeCombo;
	private UUID targetConnectionId;

	ImportTaskTab(Composite parent, String taskName) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		saveHandler = new TaskSaveHandler(taskName, this::errors, getShell(), name -> createTask((String) name),
				task -> onSaved((Task) task), this::run);
		new TaskToolBar(this, SWT.NONE, saveHandler);
	}

	/** The target group, showing the given target. */
	protected void createTarget(ImportTarget initial) {
		Group group = new Group(this, SWT.NONE);
		group.setText("Target");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		target = new FindQueryEditor(group, QuerySourceType.SOURCE, SWT.NONE);
		target.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		new Label(group, SWT.NONE).setText("Insertion mode:");
		modeCombo = new Combo(group, SWT.READ_ONLY);
		for (InsertionMode mode : InsertionMode.values()) {
			modeCombo.add(mode.toLongDescription());
		}
		targetConnectionId = initial.getConnectionId();
		if (targetConnectionId != null) {
			target.selectConnection(targetConnectionId);
		}
		target.setDatabase(initial.getTargetDatabase());
		target.setCollection(initial.getTargetCollection());
		modeCombo.select(initial.getInsertionMode().ordinal());
		target.onConnectionChanged(c -> markDirty());
		target.onDatabaseChanged(d -> markDirty());
		target.onCollectionChanged(c -> markDirty());
		modeCombo.addListener(SWT.Selection, e -> markDirty());
	}

	/** The target as the tab now shows it. */
	protected ImportTarget readTarget() {
		UUID id = target.getConnection() != null ? target.getConnection().getId() : targetConnectionId;
		return new ImportTarget(id, target.getDatabase(), target.getCollection(),
				InsertionMode.values()[Math.max(0, modeCombo.getSelectionIndex())]);
	}

	/** What keeps the import from being saved or run; empty when nothing does. */
	protected List<String> errors() {
		List<String> errors = new ArrayList<>(sourceErrors());
		ImportTarget t = readTarget();
		if (t.getConnectionId() == null) {
			errors.add("Choose the target connection");
		}
		if (t.getTargetDatabase().isEmpty() || t.getTargetCollection().isEmpty()) {
			errors.add("Enter the target database and collection");
		}
		return errors;
	}

	protected abstract List<String> sourceErrors();

	/** The task of the import as the tab shows it, under the name. */
	protected abstract Task createTask(String name);

	/** Runs the import as the tab shows it. */
	protected abstract void run();

	private void onSaved(Task task) {
		TabManager.getInstance().register(this, task);
		ClosableTabItem item = getTabItem();
		if (item != null) {
			item.setText(task.getName());
			item.markSaved();
		}
	}
}
