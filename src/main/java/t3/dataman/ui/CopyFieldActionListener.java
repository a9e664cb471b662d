/*
 * Copies in FIELD mode from the query tab for the owner's control or, when there is none, from its
 * object tab. With neither, nothing is copied.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.tabs.ObjectTab;
import app.utils.docsview.FieldDisplayMode;

class CopyFieldActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	CopyFieldActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		AbstractQueryTab queryTab = owner.appWindow.getQueryTab(owner.control);
		ObjectTab objectTab = owner.appWindow.getObjectTab(owner.control);
		if (queryTab != null) queryTab.copy(FieldDisplayMode.FIELD);
		else if (objectTab != null) objectTab.copy(FieldDisplayMode.FIELD);
	}
}
