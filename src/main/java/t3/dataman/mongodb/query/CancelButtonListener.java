/*
 * Removing a group: when the button is pressed, the group is taken out of the group that holds it
 * and that group is laid out again.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes a subgroup from its group.
 */
class CancelButtonListener extends SelectionAdapter {
	final QueryGroup group;

	CancelButtonListener(QueryGroup group) {
		this.group = group;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		QueryGroup owner = group.getOwnerGroup();
		// The root group has no owner, so pressing its button does nothing.
		if (owner != null) {
			owner.removeNode(group);
			owner.relayout();
		}
	}
}
