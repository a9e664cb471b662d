/*
 * Reacts to a click on any misc option, including oplog replay and limit, by recomputing enabled
 * states and then marking the page dirty.
 */
package t3.utils.export.restore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionToggleListener extends SelectionAdapter {

	final RestoreOptionsPage owner;

	OptionToggleListener(RestoreOptionsPage owner) {
		this.owner = owner;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.updateEnabledStates();
		owner.markDirty();

	}
}
