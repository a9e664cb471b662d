/*
 * Implements ControlAccessor for SWT Text controls by casting each passed Control to Text, so
 * other control types throw ClassCastException. Selection points carry anchor and cursor offsets.
 */
package t3.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextControlAccessor implements ControlAccessor {

	@Override
	public String getControlContents(Control control) {
		return ((Text)control).getText();
	}

	@Override
	public Point getSelectionRange(Control control) {
		return ((Text)control).getSelection();
	}

	@Override
	public void setContents(Control control, String newText) {
		((Text)control).setText(newText);
	}

	@Override
	public void setSelectionRange(Control control, int anchor, int cursor) {
		((Text)control).setSelection(new Point(anchor, cursor));
	}

}
