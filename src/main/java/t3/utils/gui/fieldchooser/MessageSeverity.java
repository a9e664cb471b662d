package t3.utils.gui.fieldchooser;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The severity of a message, shown by the icon of its dialog.
 */
public enum MessageSeverity {
	INFORMATION(MessageDialog.INFORMATION), WARNING(MessageDialog.WARNING), ERROR(MessageDialog.ERROR);

	final int dialogKind;

	MessageSeverity(int dialogKind) {
		this.dialogKind = dialogKind;
	}
}
