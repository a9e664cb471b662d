package t3.utils.gui.fieldchooser;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that asks for one line of text; the validator's message (null when valid) is shown
 * and keeps OK disabled.
 */
public class InputDialog2 extends InputDialog {

	public InputDialog2(Shell parentShell, String title, String message, String initialValue,
			IInputValidator validator) {
		super(parentShell, title, message, initialValue, validator);
	}
}
