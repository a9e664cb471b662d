/*
 * Opens the properties dialog on the shell of the owner's control, unlike ActivateShellAction,
 * which uses the main window's shell.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PropertiesActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	PropertiesActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.appWindow.showPropertiesDialog(owner.control.getShell(), null);
	}
}
