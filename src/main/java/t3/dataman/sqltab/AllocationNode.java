package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Save the current SQL script as...": writes the editor's script to a file the user picks.
 */
class AllocationNode extends SelectionAdapter {
	final SqlTab tab;

	AllocationNode(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AllocationTreeNode.save(tab, true);
	}
}
