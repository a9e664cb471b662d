package t3.dataman.sqltab;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * The Open button of the SQL tab: loads an .sql script into the editor.
 */
class AllocationLabelProvider extends SelectionAdapter {
	final SqlTab tab;

	AllocationLabelProvider(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FileDialog dialog = new FileDialog(tab.getShell(), SWT.OPEN);
		dialog.setText("Open SQL Script");
		dialog.setFilterExtensions(new String[] { "*.sql", "*.*" });
		String path = dialog.open();
		if (path != null) {
			open(tab, path);
		}
	}

	/** Reads the script file into the tab; a failure is reported by the tab. */
	static void open(SqlTab tab, String path) {
		try {
			String content = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			if (tab.loadScript(path, content)) {
				tab.setModified(false);
				tab.logOpenedFile(path);
			}
		} catch (Exception ex) {
			tab.reportError("Unable to open the SQL script " + path, ex);
		}
	}
}
