package t3.dataman.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * "Save the current SQL script": writes the editor's script to its file, asking for one when it has
 * none yet.
 */
class AllocationTreeNode extends SelectionAdapter {
	final SqlTab tab;

	AllocationTreeNode(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		save(tab, false);
	}

	/**
	 * Saves the script to its file, or to one the user picks when asked to or when there is none;
	 * then the script counts as saved. A failure is reported by the tab.
	 */
	static void save(SqlTab tab, boolean askForPath) {
		String path = tab.getScriptPath();
		if (askForPath || path == null) {
			FileDialog dialog = new FileDialog(tab.getShell(), SWT.SAVE);
			dialog.setText("Save SQL Script");
			dialog.setFilterExtensions(new String[] { "*.sql", "*.*" });
			dialog.setOverwrite(true);
			if (path != null) {
				dialog.setFileName(path);
			}
			path = dialog.open();
			if (path == null) {
				return;
			}
		}
		write(tab, path);
	}

	/** Writes the script to the given file and marks it saved there. */
	static void write(SqlTab tab, String path) {
		try {
			if (tab.saveScript(path, tab.getScriptText())) {
				tab.setScriptPathValue(path);
				tab.setModified(false);
				tab.setUpdating(false);
			}
		} catch (Exception ex) {
			tab.reportError("Unable to save the SQL script to " + path, ex);
		}
	}
}
