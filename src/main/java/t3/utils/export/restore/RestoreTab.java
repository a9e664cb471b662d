/*
 * Extends the BSON restore tab for a single archive. It adds the archive path taken from the
 * task's source, two optional fields that narrow the restore to one database or collection, and
 * gzip detection by file extension. Saving and running both build a new BsonArchiveImportTask from
 * the current widgets. createSourcePart and the supports methods are the overrides that the base
 * tab calls.
 */
package t3.utils.export.restore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.BsonArchiveImportTask;
import app.task.BsonImportTask;
import t3.dataman.ui.AppContext;
import t3.utils.export.ContainerSource;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.export.units2.BsonImportUnit;
import t3.utils.widgets.tabs.ClosableTabItem;

/**
 * The tab of a mongorestore import of a mongodump archive, optionally into one database or
 * collection.
 */
public class RestoreTab extends BsonRestoreTab {

	private Text databaseText;
	private Text collectionText;

	public RestoreTab(Composite parent, ClosableTabItem item, BsonArchiveImportTask task) {
		super(parent, item, task, archivePath(task), false);
	}

	/**
	 * A source that is not a ContainerSource gives an empty path, which then fails the
	 * regular-file check in sourceErrors.
	 */
	private static String archivePath(BsonArchiveImportTask task) {
		Object source = task.getImportUnit().getSource();
		return source instanceof ContainerSource ? ((ContainerSource) source).getPath().toString() : "";
	}

	@Override
	protected void createSourcePart(Composite parent) {
		Composite target = new Composite(parent, SWT.NONE);
		target.setLayout(new GridLayout(2, false));
		target.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		BsonArchiveImportTask archiveTask = (BsonArchiveImportTask) task;
		new Label(target, SWT.NONE).setText("Only database (optional):");
		databaseText = text(target, archiveTask.getTargetDatabase());
		new Label(target, SWT.NONE).setText("Only collection (optional):");
		collectionText = text(target, archiveTask.getTargetCollection());
	}

	private Text text(Composite parent, String value) {
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Every keystroke in either field marks the tab dirty.
		text.addModifyListener(e -> markDirty());
		return text;
	}

	@Override
	protected boolean supportsRestoreUsers() {
		return true;
	}

	@Override
	protected boolean supportsOplogReplay() {
		return true;
	}

	/** A gzipped archive (as mongodump writes with --gzip) is read with --gzip. */
	@Override
	protected boolean supportsGzip() {
		// Case is ignored: 'dump.AGZ' and 'dump.gz' both count, while 'dump.archive' does not.
		String path = pathText.getText().trim().toLowerCase();
		return path.endsWith(".agz") || path.endsWith(".gz");
	}

	@Override
	protected List<String> sourceErrors() {
		List<String> errors = new ArrayList<>();
		if (!Files.isRegularFile(Paths.get(pathText.getText().trim()))) {
			errors.add("The archive file does not exist");
		}
		return errors;
	}

	@Override
	protected BsonImportTask createTask(String name) {
		BsonArchiveImportTask created = new BsonArchiveImportTask(name);
		created.setConnectionUuid(targetConnectionId());
		// The path is trimmed here as in sourceErrors, so the file that was checked is the one
		// imported.
		created.setImportUnit(new BsonImportUnit(Paths.get(pathText.getText().trim()), new ArgumentList(selectedArguments()),
				new ArrayList()));
		// Database and collection are stored untrimmed, and as empty strings when left blank.
		created.setDatabase(databaseText.getText());
		created.setCollection(collectionText.getText());
		return created;
	}

	@Override
	protected void run() {
		// Runs a new task built under the loaded task's name rather than the loaded task itself,
		// so unsaved edits in the tab are what runs.
		AppContext.getInstance().runTask((BsonArchiveImportTask) createTask(task.getName()));
	}
}
