/*
 * On each tab selection asks the dialog to show its Validate JSON button only for the storage
 * engine or validator tab.
 */
package t3.dataman.collections.add;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValidateButtonListener
extends SelectionAdapter
{

	ValidateButtonListener(AddCollectionDialog owner)
	{
		this.owner = owner;
	}
	
	final AddCollectionDialog owner;

	public void widgetSelected(SelectionEvent e) {
		owner.updateValidateButton();
	}

}
