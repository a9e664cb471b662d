package t3.dataman.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * Focus in the SQL editor moves keyboard traversal back to the top-level tabs and brings the
 * toolbar's execute and explain buttons up to date.
 */
class EditorFocusListener extends FocusAdapter {
	final SqlTab tab;

	EditorFocusListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.focusArea = FocusArea.TOP_LEVEL_TAB;
		tab.updateToolTips();
	}
}
