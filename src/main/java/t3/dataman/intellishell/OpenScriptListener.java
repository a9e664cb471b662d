/*
 * Lets the user pick a file in a native open dialog and reads the whole file as UTF-8 text. It
 * hands the path and text to the shell tab. Only when loadScript returns true are both dirty flags
 * cleared and the path logged.
 */
package t3.dataman.intellishell;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Opens a script file in the editor.
 */
class OpenScriptListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	OpenScriptListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
		dialog.setText("Open Script");
		dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
		String path = dialog.open();
		// A null path means the dialog was cancelled, so nothing changes.
		if (path == null)
			return;
		// A failure to read the file, or a failure in the owner's calls, is shown to the user with
		// the path instead of being thrown.
		try
		{
			String content = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			if (owner.loadScript(path, content))
			{
				owner.setScriptDirty(false);
				owner.setEditorDirty(false);
				owner.logOpenedFile(path);
			}
		}
		catch (Exception ex)
		{
			owner.showError("Unable to open the script " + path, ex);
		}
	}
}
