package t3.dataman.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * Focus in the results folder keeps keyboard traversal inside its tabs.
 */
class FolderFocusListener extends FocusAdapter {
	final SqlTab tab;

	FolderFocusListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.focusArea = FocusArea.RESULTS_TAB;
	}
}
