package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the script to its file, asking for one when it has none yet.
 */
class SaveListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	SaveListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		save(owner, false);
	}

	/**
	 * Writes the editor's text to the script's file, or to one the user chooses when asked to or when
	 * the script has no file; then the script counts as saved.
	 */
	static void save(IntelliShellComposite owner, boolean askForPath)
	{
		String path = owner.getScriptPath();
		if (askForPath || path == null)
		{
			FileDialog dialog = new FileDialog(owner.getShell(), SWT.SAVE);
			dialog.setText("Save Script");
			dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
			dialog.setOverwrite(true);
			if (path != null)
				dialog.setFileName(path);
			path = dialog.open();
			if (path == null)
				return;
		}
		try
		{
			owner.saveScript(path, owner.getScriptText());
			owner.setScriptPath(path);
			owner.setScriptDirty(false);
			owner.setEditorDirty(false);
		}
		catch (Exception ex)
		{
			owner.showError("Unable to save the script to " + path, ex);
		}
	}
}
