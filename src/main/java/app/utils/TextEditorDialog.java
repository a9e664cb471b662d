package app.utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.l.editor.SourceEditor;
import t3.utils.syntax.EditorLanguage;

/**
 * A dialog that shows a text in a syntax-highlighting editor, e.g. a query that a one-line field
 * can only show in part.
 */
public class TextEditorDialog extends Dialog {

	private final EditorLanguage language;
	private final int styleFlags;
	private String text = "";
	private SourceEditor editor;

	/**
	 * @param styleFlags the style flags of the editor
	 */
	public TextEditorDialog(Shell parentShell, EditorLanguage language, int styleFlags) {
		super(parentShell);
		this.language = language;
		this.styleFlags = styleFlags;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/** The text the editor starts with. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		if (editor != null && !editor.isDisposed()) {
			editor.setText(this.text);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Query");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		editor = new SourceEditor(area, SWT.BORDER, language, styleFlags);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editor.setText(text);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 400);
	}
}
