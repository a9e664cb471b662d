/*
 * Adapts a Runnable to SWT selection events, running the action once on every selection.
 */
package t3.dataman.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {
	final Runnable action;
	final OptionsPanel owner;

	RunnableSelectionAdapter(OptionsPanel owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
