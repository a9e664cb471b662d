package t3.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Reads and writes the text and selection of a text-like control, so that editing helpers work
 * the same on different widget types.
 */
public interface ControlAccessor {

	String getControlContents(Control control);

	Point getSelectionRange(Control control);

	void setContents(Control control, String newText);

	void setSelectionRange(Control control, int anchor, int cursor);
}
