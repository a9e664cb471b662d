package t3.utils.docsview.values;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.EditorContext;

/**
 * A dialog that edits one value of a special type (Code, Code with scope, DBRef): the value is
 * given with setContent and read back with getContent after OK.
 */
public abstract class ValueEditorDialog extends Dialog {
	protected final EditorContext editorContext;

	protected ValueEditorDialog(Shell parentShell, EditorContext editorContext) {
		super(parentShell);
		this.editorContext = editorContext;
	}

	/** The value to edit; null for a new value. */
	public abstract void setContent(Object content);

	/** The edited value. */
	public abstract Object getContent();
}
