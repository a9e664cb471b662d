/*
 * Selection handler that asks the main window's help manager to show help.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpAction extends SelectionAdapter
{
	final DataManagerMenu owner;
	
	ShowHelpAction(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent arg0)
	{
		owner.appWindow.getHelpManager().showHelp();
	}
}
