package t3.utils.jsoneditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A resizable dialog for editing JSON over several lines. open() returns 0 (Window.OK) when the
 * OK button, whose text can be set, closes it; getContent then gives the edited text.
 */
public class JsonEditorDialog extends Dialog {
	private final int width;
	private final int height;
	private String title = "JSON Editor";
	private String okButtonText = IDialogConstants.OK_LABEL;
	private String content = "";
	private StyledText editor;

	/**
	 * @param owner the panel whose text is edited
	 * @param width the initial width in pixels, 0 for the default
	 * @param height the initial height in pixels, 0 for the default
	 */
	public JsonEditorDialog(Shell parentShell, Object owner, int width, int height) {
		super(parentShell);
		this.width = width;
		this.height = height;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/**
	 * Opens a dialog of the title on the content, with the given text on its OK button; gives the
	 * edited text when that button closed it, else null.
	 */
	public static String edit(Shell parentShell, Object owner, String title, String okButtonText, String content) {
		JsonEditorDialog dialog = new JsonEditorDialog(parentShell, owner, 0, 0);
		dialog.setTitle(title);
		dialog.setOkButtonText(okButtonText);
		dialog.setContent(content);
		return dialog.open() == Window.OK ? dialog.getContent() : null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOkButtonText(String okButtonText) {
		this.okButtonText = okButtonText;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
		if (editor != null && !editor.isDisposed()) {
			editor.setText(this.content);
		}
	}

	public String getContent() {
		return editor != null && !editor.isDisposed() ? editor.getText() : content;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		editor = new StyledText(area, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		editor.setFont(JFaceResources.getTextFont());
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editor.setText(content);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		content = editor.getText();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(width > 0 ? width : 600, height > 0 ? height : 400);
	}
}
