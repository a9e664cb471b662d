package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A change of the editor's selection switches the execute and explain buttons between "selection"
 * and "at cursor".
 */
class EditorSelectionListener extends SelectionAdapter {
	final SqlTab tab;

	EditorSelectionListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.updateToolTips();
	}
}
