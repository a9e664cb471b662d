package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Layout shortcuts used by the document views.
 */
public final class LayoutUtils {

	private LayoutUtils() {
	}

	/** A grid layout of the given column count with SWT's default margins. */
	public static GridLayout gridLayout(int columns) {
		return DialogFactory.gridLayout(columns);
	}
}
