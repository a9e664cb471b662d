/*
 * Lays out what both mongorestore tabs share, in a fixed order: toolbar, dump path, target
 * connection, the subclass's source part, then the options panel. The TaskSaveHandler calls back
 * into errors, createTask, onSaved and run, so subclasses supply the task-specific parts through
 * the abstract methods. errors joins the subclass's sourceErrors with checks on the connection, on
 * the executable and on the oplog options.
 */
package t3.utils.export.restore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.BsonImportTask;
import app.task.Task;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import app.utils.CliArgument;
import t3.dataman.ui.TabManager;
import t3.mongo.MenuShowListener;
import t3.utils.widgets.tabs.ClosableTabItem;

/**
 * The common part of the two mongorestore tabs: the task toolbar, the dump to restore (a folder
 * or an archive file), the target connection and the mongorestore options that the configured
 * executable supports.
 */
abstract class BsonRestoreTab extends RestoreOptionsPage {

	protected final BsonImportTask task;
	protected final Text pathText;
	private String unavailable;

	BsonRestoreTab(Composite parent, ClosableTabItem item, BsonImportTask task, String sourcePath, boolean folder) {
		super(parent, null);
		this.task = task;
		setLayout(new GridLayout(1, false));
		setTitleItem(item);
		// The handler takes errors to validate, createTask to build the task for saving, onSaved
		// for after a save and run to start the task.
		dialogContext = new TaskSaveHandler(task.getName(), this::errors, getShell(), name -> createTask((String) name),
				saved -> onSaved((Task) saved), this::run);
		new TaskToolBar(this, SWT.NONE, dialogContext);

		Composite source = new Composite(this, SWT.NONE);
		source.setLayout(new GridLayout(3, false));
		source.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(source, SWT.NONE).setText(folder ? "mongodump folder:" : "mongodump archive:");
		pathText = new Text(source, SWT.BORDER);
		pathText.setText(sourcePath == null ? "" : sourcePath);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Relists the source before marking the tab changed; the setText of Browse fires this as
		// well.
		pathText.addModifyListener(e -> {
			sourceChanged();
			markDirty();
		});
		Button browse = new Button(source, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			String chosen = folder ? new DirectoryDialog(getShell()).open() : new FileDialog(getShell(), SWT.OPEN).open();
			// A cancelled dialog returns null and leaves the path as it was.
			if (chosen != null) {
				pathText.setText(chosen);
			}
		});

		connect(this, task.getConnectionUuid());
		connectionPanel.addConnectionListener(connection -> {
			setConnection(connection);
			markDirty();
		});
		createSourcePart(this);
		// If the executable's settings cannot be read, the message is kept for errors to report
		// and the tab is still built.
		try {
			capabilityFilter = MenuShowListener.forSettings();
		} catch (Exception e) {
			unavailable = e.getMessage();
			Logger.warn(e, "mongorestore cannot be used");
		}
		addOptions();
		createPanel(this);
		updateEnabledStates();
	}

	/** The part between the connection and the options. */
	protected abstract void createSourcePart(Composite parent);

	/** Called when the path of the dump changes. */
	protected void sourceChanged() {
	}

	/** The task as the tab shows it, under the name. */
	protected abstract BsonImportTask createTask(String name);

	/** Runs the task as the tab shows it. */
	protected abstract void run();

	/**
	 * Problems of the source part, one message per string; an empty list means there are none.
	 */
	protected abstract List<String> sourceErrors();

	/** The selected options, in the order of the page. */
	protected List<CliArgument> selectedArguments() {
		List<CliArgument> args = new ArrayList<>(selectedGeneralArgs());
		args.addAll(selectedCollectionArgs());
		args.addAll(selectedMiscArgs());
		return args;
	}

	protected UUID targetConnectionId() {
		UUID id = getSessionId();
		// The session id of the page wins; without one the task's saved connection is used, and
		// null means neither exists.
		return id != null ? id : task.getConnectionUuid();
	}

	List<String> errors() {
		List<String> errors = new ArrayList<>(sourceErrors());
		if (targetConnectionId() == null) {
			errors.add("Choose the target connection");
		}
		if (unavailable != null) {
			errors.add("mongorestore cannot be used: " + unavailable);
		}
		if (oplogLimitOption.getSelected() && !oplogReplayOption.getSelected()) {
			errors.add("--oplogLimit needs --oplogReplay");
		}
		return errors;
	}

	private void onSaved(Task saved) {
		TabManager.getInstance().register(this, saved);
		dirty = false;
		// A disposed title item is left alone; the registration and the clean state still apply.
		if (!titleItem.isDisposed()) {
			titleItem.setText(saved.getName());
		}
	}

	@Override
	public List getSettingsList() {
		// The task's import units are the settings the page was opened with.
		return task.getImportUnits();
	}
}
