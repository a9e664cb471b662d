package t3.utils.l.editor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a message of the editor (its pending message, on F1).
 */
final class ShellMessages {

	private ShellMessages() {
	}

	static void show(Shell shell, String message) {
		if (message != null && !message.isEmpty()) {
			MessageDialog.openInformation(shell, "Message", message);
		}
	}
}
