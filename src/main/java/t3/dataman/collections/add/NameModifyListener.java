/*
 * Enables the dialog's Create button only while the name field, trimmed of surrounding whitespace,
 * is non-empty, rechecked on each text change.
 */
package t3.dataman.collections.add;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class NameModifyListener
implements ModifyListener
{

	NameModifyListener(AddCollectionDialog owner)
	{
		this.owner = owner;
	}
	
	final AddCollectionDialog owner;
	
	public void modifyText(ModifyEvent e) {
		owner.createButton.setEnabled(owner.nameField.getText().trim().length()>0);
	}

}
