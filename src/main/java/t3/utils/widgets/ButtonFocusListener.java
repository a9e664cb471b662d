/*
 * Moves keyboard focus to the given button whenever a mouse button is pressed over the control
 * this listener is attached to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

final class ButtonFocusListener extends MouseAdapter {
	final Button button;

	ButtonFocusListener(Button button) {
		this.button = button;
	}

	public void mouseDown(MouseEvent e) {
		button.setFocus();
	}
}
