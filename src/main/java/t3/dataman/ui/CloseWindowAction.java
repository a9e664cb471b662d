/*
 * Selection handler that closes the main window's shell; SWT's close() raises a Close event that
 * listeners can veto before the shell is disposed.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseWindowAction extends SelectionAdapter
{
	final DataManagerMenu owner;
	
	CloseWindowAction(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent arg0)
	{
		owner.appWindow.getShell().close();
	}
}
