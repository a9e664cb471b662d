package t3.dataman.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The header row of a query group: its connector choice and its buttons.
 */
class GroupHeader extends Composite {

	GroupHeader(QueryGroup group) {
		super(group, SWT.NONE);
	}
}
