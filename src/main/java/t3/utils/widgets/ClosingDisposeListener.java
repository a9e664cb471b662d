/*
 * When its widget is disposed, calls TabFolderUtils.unregister with the SashPane owner and key
 * given at construction, so that registration ends together with the widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class ClosingDisposeListener implements DisposeListener {
	final String key;
	final SashPane owner;

	ClosingDisposeListener(SashPane owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		TabFolderUtils.unregister(this.owner, this.key);
	}
}
