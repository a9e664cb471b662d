/*
 * Turns Return in the attached field into the dialog's okPressed; doit is cleared so the default
 * Return traversal does not also run.
 */
package t3.dataman.collections.add;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class EnterKeyTraverseListener
implements TraverseListener
{

	EnterKeyTraverseListener(AddCollectionDialog owner)
	{
		this.owner = owner;
	}
	
	final AddCollectionDialog owner;
	
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_RETURN) {
			e.doit = false;
			owner.okPressed();
		}
	}

}
