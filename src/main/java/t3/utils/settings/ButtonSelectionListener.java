package t3.utils.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Stores the state of a check box under its key whenever it changes.
 */
final class ButtonSelectionListener extends SelectionAdapter {
	final PropertyStore store;
	final String key;
	final Button button;

	ButtonSelectionListener(PropertyStore store, String key, Button button) {
		this.store = store;
		this.key = key;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		store.setBoolean(key, button.getSelection());
	}
}
