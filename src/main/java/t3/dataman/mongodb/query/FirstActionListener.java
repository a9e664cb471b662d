/*
 * Selection listener that calls onRefresh on the given callbacks each time its widget is selected,
 * without looking at the event's details.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstActionListener extends SelectionAdapter {

	final QueryGroup panel;
        final ValueEditorCallbacks actions;

	FirstActionListener(
			final QueryGroup panel,
                        final ValueEditorCallbacks actions) {
		this.panel = panel;
                this.actions = actions;
	}	
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		actions.onRefresh();
	}

}
