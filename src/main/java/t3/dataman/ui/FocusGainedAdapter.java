/*
 * Forwards every focus-gained event to its CollationPanel's onFocusGained; focus-lost events keep
 * FocusAdapter's empty handling.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedAdapter extends FocusAdapter {
	final CollationPanel owner;
	
	FocusGainedAdapter(CollationPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		owner.onFocusGained();			
	}
}
