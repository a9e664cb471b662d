package t3.utils.validation;

import org.eclipse.swt.widgets.Text;

/**
 * Keeps a number field within a range: a value that is no whole number or lies outside the range
 * is replaced by the fallback.
 */
public final class RangeValidator {

	private RangeValidator() {
	}

	public static void validate(Text text, int fallback, int min, int max) {
		if (text == null || text.isDisposed()) {
			return;
		}
		try {
			int value = Integer.parseInt(text.getText().trim());
			if (value >= min && value <= max) {
				return;
			}
		} catch (NumberFormatException e) {
			// not a number: reset below
		}
		text.setText(String.valueOf(fallback));
	}
}
