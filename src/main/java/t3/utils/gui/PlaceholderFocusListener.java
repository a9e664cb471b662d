/*
 * Swaps the placeholder in and out on focus changes. Gaining focus while the value is absent sets
 * it to an empty string, clearing the placeholder and using the normal color. Losing focus with an
 * absent or empty value shows the placeholder again.
 */
package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class PlaceholderFocusListener implements FocusListener {

	final PlaceholderText placeholderText;

	PlaceholderFocusListener(PlaceholderText placeholderText) {
		this.placeholderText = placeholderText;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (!placeholderText.getValue().isPresent()) {
			placeholderText.setValueInternal(Optional.of(""));
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (placeholderText.getValue().orElse("").isEmpty()) {
			placeholderText.showPlaceholder();
		}
	}
}
