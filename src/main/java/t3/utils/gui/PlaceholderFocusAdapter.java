/*
 * Forwards focus that the PlaceholderText composite receives to its inner text widget, so focusing
 * the wrapper puts the caret in the field.
 */
package t3.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PlaceholderFocusAdapter extends FocusAdapter {

	final PlaceholderText placeholderText;

	PlaceholderFocusAdapter(PlaceholderText placeholderText) {
		this.placeholderText = placeholderText;
	}

	@Override
	public void focusGained(FocusEvent fe) {
		placeholderText.textWidget.setFocus();
	}
}
