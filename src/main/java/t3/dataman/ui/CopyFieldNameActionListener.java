/*
 * Copies in FIELD_NAME mode from the query tab for the owner's control or, failing that, from its
 * object tab. When neither exists the click does nothing.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.tabs.ObjectTab;
import app.utils.docsview.FieldDisplayMode;

class CopyFieldNameActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	CopyFieldNameActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		AbstractQueryTab queryTab = owner.appWindow.getQueryTab(owner.control);
		ObjectTab objectTab = owner.appWindow.getObjectTab(owner.control);
		if (queryTab != null) queryTab.copy(FieldDisplayMode.FIELD_NAME);
		else if (objectTab != null) objectTab.copy(FieldDisplayMode.FIELD_NAME);
	}
}
