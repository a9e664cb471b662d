/*
 * Select All handler: it selects all in the query tab for the owner's control, or else in its
 * object tab. With neither tab nothing happens.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.tabs.ObjectTab;

class SelectAllActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	SelectAllActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		AbstractQueryTab queryTab = owner.appWindow.getQueryTab(owner.control);
		ObjectTab objectTab = owner.appWindow.getObjectTab(owner.control);
		if (queryTab != null) queryTab.selectAll();
		else if (objectTab != null) objectTab.selectAll();
	}
}
