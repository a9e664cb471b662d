/*
 * Menu handler that runs a manual update check off the UI thread and keeps its menu item disabled
 * until the check returns.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.gui.ActionMenuItem;
import t3.utils.online.updates.UpdateManager;

class CheckForUpdatesAction extends SelectionAdapter
{
	final DataManagerMenu owner;
	final ActionMenuItem menuItem;
	
	CheckForUpdatesAction(DataManagerMenu owner, ActionMenuItem menuItem)
	{
		this.owner = owner;
		this.menuItem = menuItem;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent arg0)
	{
		// Disabled before the thread starts, so repeated clicks cannot start overlapping checks.
		this.menuItem.setEnabled(false);
		final ActionMenuItem item = this.menuItem;

		new NamedThread(()->
		{
			UpdateManager.getInstance().performManualUpdateCheck();
			
			// SWT widgets may only be touched on the UI thread, so re-enabling is posted back
			// there; the disposal check covers the menu being destroyed while the check ran.
			Display.getDefault().asyncExec(()->
			{
				if (!item.isDisposed()) item.setEnabled(true);
			});
		}, "performManualUpdateCheck").start();
	}
}
