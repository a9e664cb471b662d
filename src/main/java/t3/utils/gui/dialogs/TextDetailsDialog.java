package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A message dialog with the full text in a scrollable, read-only details field: the icon of its
 * kind, the first line of the message, and the whole message below.
 */
public class TextDetailsDialog extends Dialog {

	private final String title;
	private final String message;
	protected Image image;
	protected Label messageLabel;
	protected Text detailsText;

	/**
	 * @param kind a MessageDialog kind (ERROR, WARNING, INFORMATION, ...)
	 */
	public TextDetailsDialog(Shell parentShell, String title, String message, int kind) {
		super(parentShell);
		this.title = title;
		this.message = message == null ? "" : message;
		this.image = systemImage(kind);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** The kind of dialog used when none is given: an error. */
	protected static int defaultKind() {
		return MessageDialog.ERROR;
	}

	private static Image systemImage(int kind) {
		int icon;
		switch (kind) {
		case MessageDialog.WARNING:
			icon = SWT.ICON_WARNING;
			break;
		case MessageDialog.INFORMATION:
			icon = SWT.ICON_INFORMATION;
			break;
		case MessageDialog.QUESTION:
		case MessageDialog.QUESTION_WITH_CANCEL:
		case MessageDialog.CONFIRM:
			icon = SWT.ICON_QUESTION;
			break;
		default:
			icon = SWT.ICON_ERROR;
		}
		return Display.getDefault().getSystemImage(icon);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	public void create() {
		super.create();
		populateText();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		Label imageLabel = new Label(area, SWT.NONE);
		imageLabel.setImage(image);
		imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		messageLabel = new Label(area, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		detailsText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData details = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		Point hint = getDetailsSizeHint();
		details.widthHint = hint.x;
		details.heightHint = hint.y;
		detailsText.setLayoutData(details);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/** The size of the details field: 80 characters wide, 12 lines high. */
	protected Point getDetailsSizeHint() {
		return new Point(convertWidthInCharsToPixels(80), convertHeightInCharsToPixels(12));
	}

	/** Shows the first line of the message beside the icon and the whole message in the details field. */
	protected void populateText() {
		String firstLine = message.split("\\R", 2)[0];
		if (messageLabel != null && !messageLabel.isDisposed()) {
			messageLabel.setText(firstLine);
		}
		if (detailsText != null && !detailsText.isDisposed()) {
			detailsText.setText(message);
		}
		getShell().layout(true, true);
	}
}
