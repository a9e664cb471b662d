/*
 * Forwards every selection event from the widget it is attached to into the owning AppContext's
 * handleSelection, ignoring the event details.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener
extends SelectionAdapter
{

	OwnerSelectionListener(AppContext owner)
	{
		this.owner = owner;
	}
	
	final AppContext owner;

	public void widgetSelected(SelectionEvent e) {
		owner.handleSelection();
	}

}
