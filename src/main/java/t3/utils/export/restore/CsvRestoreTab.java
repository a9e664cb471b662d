/*
 * Edits a CSV import unit: the file is fixed and only shown, the target comes from createTarget
 * and the CSV options from a CountLabelProvider page. The page writes its switches and column
 * choices into the options field on each change and calls markDirty, and unit() builds a new
 * CsvImportUnit from the target, the source and those options whenever a task is saved or run.
 */
package t3.utils.export.restore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.CsvImportTask;
import app.task.Task;
import t3.dataman.ui.AppContext;
import t3.utils.export.ContainerSource;
import t3.utils.export.ContainerTarget;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.units2.CsvImportUnit;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The tab of a CSV import: the file, the target collection and the CSV options with a preview of
 * the documents.
 */
public class CsvRestoreTab extends ImportTaskTab {

	/**
	 * Shared with the options page, which writes into it on each change.
	 */
	private final CsvOptions options;
	private final ContainerTarget source;

	private CsvRestoreTab(Composite parent, String taskName, CsvImportUnit unit) {
		super(parent, taskName);
		source = unit.getSource();
		options = new CsvOptions(unit.getCsvOptions());
		Composite file = new Composite(this, SWT.NONE);
		file.setLayout(new GridLayout(2, false));
		file.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(file, SWT.NONE).setText("CSV file:");
		Text path = new Text(file, SWT.BORDER | SWT.READ_ONLY);
		path.setText(String.valueOf(source));
		path.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createTarget(unit.getDescriptor());
		// A source that is not a ContainerSource gets an empty path; the preview then shows the
		// read error, and sourceErrors reports the file as missing.
		Path sourcePath = source instanceof ContainerSource ? ((ContainerSource) source).getPath() : Paths.get("");
		CountLabelProvider page = new CountLabelProvider(this, sourcePath, options, this::markDirty);
		page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public static CsvRestoreTab create(TabFolder2 folder, ClosableTabItem item, String taskName, CsvImportUnit unit) {
		CsvRestoreTab tab = new CsvRestoreTab(folder, taskName, unit);
		tab.afterCreate();
		return tab;
	}

	private CsvImportUnit unit() {
		return new CsvImportUnit(readTarget(), source, new CsvOptions(options));
	}

	@Override
	protected List<String> sourceErrors() {
		List<String> errors = new ArrayList<>();
		// Only a ContainerSource whose path is a regular file passes; a folder fails too.
		if (!(source instanceof ContainerSource) || !Files.isRegularFile(((ContainerSource) source).getPath())) {
			errors.add("The CSV file does not exist");
		}
		return errors;
	}

	@Override
	protected Task createTask(String name) {
		return new CsvImportTask(name, unit());
	}

	@Override
	protected void run() {
		AppContext.getInstance().runImport(unit());
	}
}
