/*
 * Moves keyboard focus to the given combo whenever a mouse button is pressed over the control this
 * listener is attached to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;

final class ComboFocusListener extends MouseAdapter {
	final Combo combo;

	ComboFocusListener(Combo combo) {
		this.combo = combo;
	}

	public void mouseDown(MouseEvent e) {
		combo.setFocus();
	}
}
