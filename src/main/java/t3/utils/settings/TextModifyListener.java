package t3.utils.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Stores the text of a field under its key whenever it changes.
 */
final class TextModifyListener implements ModifyListener {
	final PropertyStore store;
	final String key;
	final Text text;

	TextModifyListener(PropertyStore store, String key, Text text) {
		this.store = store;
		this.key = key;
		this.text = text;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		store.setProperty(key, text.getText());
	}
}
