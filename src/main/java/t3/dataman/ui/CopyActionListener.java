/*
 * Copy command handler: it looks up the query tab, toolbar handler and object tab for the owner's
 * control and copies from the first one found.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.tabs.ObjectTab;
import t3.dataman.ui.toolbar.ToolbarHandler;
import app.utils.docsview.FieldDisplayMode;

class CopyActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	CopyActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		AbstractQueryTab queryTab = owner.appWindow.getQueryTab(owner.control);
		ToolbarHandler toolbar = owner.appWindow.getToolbarHandler(owner.control);
		ObjectTab objectTab = owner.appWindow.getObjectTab(owner.control);
		// The checks run in the order query tab, toolbar, object tab, so a query tab wins when
		// several exist. When none is found nothing happens.
		if (queryTab != null)
		{
			queryTab.copy(FieldDisplayMode.VALUE_AS_TEXT);
		}
		else if (toolbar != null)
		{
			toolbar.copy();
		}
		else if (objectTab != null)
		{
			objectTab.copy(FieldDisplayMode.VALUE_AS_TEXT);
		}
	}
}
