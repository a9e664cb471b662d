/*
 * Selection adapter that runs its Runnable on widgetSelected; a null action turns selection into a
 * no-op, and default selection is left to the adapter's empty method.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RunnableSelectionAdapter extends SelectionAdapter {

	final Runnable action;

	RunnableSelectionAdapter(Runnable action) {
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (action != null)
			action.run();
	}
}
