/*
 * Selection handler built on an AppContext rather than the menu; each click calls refresh() on
 * that context.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshActionListener extends SelectionAdapter
{
	final AppContext context;

	RefreshActionListener(AppContext context)
	{
		this.context = context;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		this.context.refresh();
	}
}
