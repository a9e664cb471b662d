/*
 * Keeps the capped collection's size and document count fields enabled only while the capped
 * checkbox is ticked, copying its state to both on every toggle.
 */
package t3.dataman.collections.add;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CappedToggleListener
extends SelectionAdapter
{

	CappedToggleListener(AddCollectionDialog owner)
	{
		this.owner = owner;
	}
	
	final AddCollectionDialog owner;
	
	public void widgetSelected(SelectionEvent e) {
		owner.maxSizeField.setEnabled(owner.cappedCheckbox.getSelection());
		owner.maxDocumentsField.setEnabled(owner.cappedCheckbox.getSelection());
	}

}
