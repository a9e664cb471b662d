package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The refresh button of the toolbar: reads the list of functions from the database again.
 */
class RefreshButtonListener extends SelectionAdapter {
	final FunctionManagerPanel panel;

	RefreshButtonListener(FunctionManagerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.refresh();
	}
}
