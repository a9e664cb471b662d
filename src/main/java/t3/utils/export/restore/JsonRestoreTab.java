/*
 * Keeps the import's files in two parallel lists, the sources and the visible file list. Both are
 * filled from saved units or from the file dialog, next to a validate checkbox and the target
 * group of the base class. Saving or running builds one JsonImportUnit per file, each with the
 * same validate flag and the target read at that moment. sourceErrors supplies the file checks
 * that the base class joins with its target checks.
 */
package t3.utils.export.restore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;

import app.task.JsonImportTask;
import app.task.Task;
import t3.dataman.ui.AppContext;
import t3.utils.export.ContainerSource;
import t3.utils.export.ContainerTarget;
import t3.utils.export.InsertionMode;
import t3.utils.export.units2.ImportTarget;
import t3.utils.export.units2.JsonImportUnit;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The tab of a JSON import: the files, whether they are checked before anything is written, and
 * the target collection that all of them go to.
 */
public class JsonRestoreTab extends ImportTaskTab {

	/**
	 * Entry i here is row i of fileList; add and Remove change both together so they stay in step.
	 */
	private final List<ContainerTarget> sources = new ArrayList<>();
	private final org.eclipse.swt.widgets.List fileList;
	private final Button validateButton;

	private JsonRestoreTab(Composite parent, String taskName, List units) {
		super(parent, taskName);
		// Only the first saved unit supplies the validate flag and the target, since every unit
		// built by units() shares them.
		JsonImportUnit first = units.isEmpty() ? null : (JsonImportUnit) units.get(0);
		Group files = new Group(this, SWT.NONE);
		files.setText("JSON files");
		files.setLayout(new GridLayout(2, false));
		files.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fileList = new org.eclipse.swt.widgets.List(files, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		fileList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		for (Object o : units) {
			add(((JsonImportUnit) o).getSource());
		}
		button(files, "Add...", this::addFiles);
		button(files, "Remove", () -> {
			int[] selected = fileList.getSelectionIndices();
			// Indices are removed from the highest down, so an earlier removal does not shift the
			// ones still to go. For example, selected {1, 3} removes 3, then 1.
			for (int i = selected.length - 1; i >= 0; i--) {
				sources.remove(selected[i]);
				fileList.remove(selected[i]);
			}
			markDirty();
		});
		validateButton = new Button(this, SWT.CHECK);
		validateButton.setText("Check that all the JSON is valid before importing");
		validateButton.setSelection(first != null && first.isValidateJson());
		validateButton.addListener(SWT.Selection, e -> markDirty());
		// With no saved units the target starts with no connection, blank names and mode
		// OVERWRITE_EXISTING.
		createTarget(first != null ? first.getDescriptor() : new ImportTarget(null, "", "", InsertionMode.OVERWRITE_EXISTING));
	}

	public static JsonRestoreTab create(TabFolder2 folder, ClosableTabItem item, String taskName, List units) {
		JsonRestoreTab tab = new JsonRestoreTab(folder, taskName, units);
		// create is the entry point. It calls afterCreate only once the constructor has built
		// every widget.
		tab.afterCreate();
		return tab;
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		button.addListener(SWT.Selection, e -> action.run());
	}

	private void add(ContainerTarget source) {
		sources.add(source);
		fileList.add(String.valueOf(source));
	}

	private void addFiles() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setFilterExtensions(new String[] { "*.json", "*.*" });
		if (dialog.open() != null) {
			for (String name : dialog.getFileNames()) {
				// The dialog returns bare file names, so each is joined with the folder it was
				// chosen in.
				add(ContainerSource.of(Paths.get(dialog.getFilterPath(), name)));
			}
			markDirty();
		}
	}

	private List<JsonImportUnit> units() {
		List<JsonImportUnit> units = new ArrayList<>();
		for (ContainerTarget source : sources) {
			// readTarget is called once per file but reads the same widgets, so every unit gets
			// the same target.
			units.add(new JsonImportUnit(validateButton.getSelection(), readTarget(), source));
		}
		return units;
	}

	@Override
	protected List<String> sourceErrors() {
		List<String> errors = new ArrayList<>();
		if (sources.isEmpty()) {
			errors.add("Add the JSON files to import");
		}
		for (ContainerTarget source : sources) {
			// A source that is not a ContainerSource, or whose path is not a regular file
			// (missing, or a directory), gives one error per file.
			if (!(source instanceof ContainerSource) || !Files.isRegularFile(((ContainerSource) source).getPath())) {
				errors.add("The file " + source + " does not exist");
			}
		}
		return errors;
	}

	@Override
	protected Task createTask(String name) {
		return new JsonImportTask(name, units());
	}

	@Override
	protected void run() {
		AppContext.getInstance().runJsonImport(units());
	}
}
