package t3.utils.gui.fieldchooser;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message that asks the user to choose one of several buttons. Built with builder(): severity,
 * button labels, an optional "Don't ask again" box and whether the dialog may be cancelled
 * (closed without a choice).
 */
public final class ChoiceDialog {

	private ChoiceDialog() {
	}

	public static Builder builder() {
		return new Builder();
	}

	/** The options of a choice dialog. */
	public static final class Builder {
		private MessageSeverity severity = MessageSeverity.INFORMATION;
		private String[] buttons = { IDialogConstants.OK_LABEL };
		private boolean checkbox;
		private boolean cancelable = true;

		public Builder severity(MessageSeverity severity) {
			this.severity = severity;
			return this;
		}

		public Builder buttons(String... buttons) {
			this.buttons = buttons;
			return this;
		}

		/** Whether the dialog shows a "Don't ask again" box. */
		public Builder checkbox(boolean checkbox) {
			this.checkbox = checkbox;
			return this;
		}

		/** Whether the dialog may be closed without choosing (Escape, the window's close box). */
		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
	}

	/** Shows the dialog; the index of the chosen button (-1 when cancelled). */
	public static int show(Shell shell, String title, String message, Builder options) {
		MessageDialog dialog = new MessageDialog(shell, title, null, message, options.severity.dialogKind,
				options.buttons, 0) {
			@Override
			protected Control createCustomArea(Composite parent) {
				if (options.checkbox) {
					Button box = new Button(parent, SWT.CHECK);
					box.setText("Don't ask again");
					return box;
				}
				return null;
			}

			@Override
			protected void handleShellCloseEvent() {
				if (options.cancelable) {
					super.handleShellCloseEvent();
				}
			}
		};
		return dialog.open();
	}
}
