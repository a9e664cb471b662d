package t3.utils.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Stores the selected index of a combo under its key whenever it changes.
 */
final class ComboSelectionListener extends SelectionAdapter {
	final PropertyStore store;
	final String key;
	final Combo combo;

	ComboSelectionListener(PropertyStore store, String key, Combo combo) {
		this.store = store;
		this.key = key;
		this.combo = combo;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		store.setInteger(key, combo.getSelectionIndex());
	}
}
