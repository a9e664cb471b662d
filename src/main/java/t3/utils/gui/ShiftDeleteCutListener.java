/*
 * On a key press with stateMask exactly 131072 and the Delete key, cuts the selection and cancels
 * default handling. It skips events already cancelled and widgets without verify listeners.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

final class ShiftDeleteCutListener extends KeyAdapter{

	final Text textWidget;

	ShiftDeleteCutListener(Text textWidget) {
		this.textWidget = textWidget;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (!e.doit) {
			return;
		}
		if (!TextEditFixes.hasVerifyListeners(textWidget)) {
			return;
		}
		if (e.stateMask != 131072 || e.keyCode != SWT.DEL) {
			return;
		}
		e.doit = false;
		textWidget.cut();
	}
}
