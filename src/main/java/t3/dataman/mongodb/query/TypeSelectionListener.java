/*
 * When the operator combo's selection changes, this maps the combo's current text to a
 * QueryConnector and applies it to the group.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TypeSelectionListener extends SelectionAdapter {
	final QueryGroup panel;

	TypeSelectionListener(QueryGroup panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		panel.applyGlue(QueryConnector.getByString(panel.operatorCombo
				.getText()));
	}
}
