package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;

/**
 * Windows-only Shift+Delete cut handling for Text widgets.
 */
public class TextEditFixes {

	/**
	 * Installs a key listener to fix shift+del shortcut on Windows
	 *
	 * @param textWidget
	 */
	public static void installShiftDeleteCut(Text textWidget){

		if (!Platform.isWindows()) {
			return;
		}

		textWidget.addKeyListener(new ShiftDeleteCutListener(textWidget));
	}

	/**
	 * Checks if the parameter Text instance has VerifyListeners listening
	 * @param textWidget
	 * @return true if at least one verify listener is registered
	 */
	static boolean hasVerifyListeners(Text textWidget) {
		// Counts SWT.Verify listeners; ShiftDeleteCutListener acts only when this returns true.
		return textWidget.getListeners(SWT.Verify).length > 0;
	}
}
