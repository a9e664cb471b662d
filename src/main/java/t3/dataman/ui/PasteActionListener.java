/*
 * Pastes into the query tab for the owner's control. Without a query tab nothing happens, and an
 * object tab is never used.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteActionListener extends SelectionAdapter
{
	final DataManagerMenu owner;

	PasteActionListener(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		AbstractQueryTab queryTab = owner.appWindow.getQueryTab(owner.control);
		if (queryTab != null)
		{
			queryTab.paste();
		}
	}
}
