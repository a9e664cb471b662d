/*
 * Copies in VALUE mode, but only from a query tab; object tabs are not consulted, so without a
 * query tab the click does nothing.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldDisplayMode;

class CopyValueActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	CopyValueActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		AbstractQueryTab queryTab = owner.appWindow.getQueryTab(owner.control);
		if (queryTab != null) queryTab.copy(FieldDisplayMode.VALUE);
	}
}
