/*
 * Handles the query panel's edit button by opening a TextEditorDialog over the parent's shell,
 * loaded with the panel's current query text. It reads owner.queryField when clicked, so the
 * panel's contents must already exist. The edited text is not copied back.
 */
package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.syntax.EditorLanguage;

class MultiLineQueryOpener extends SelectionAdapter {

	final QueryInputPanel owner;
	final Composite parent;

	MultiLineQueryOpener(QueryInputPanel owner, Composite parent) {
		super();
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TextEditorDialog dialog = new TextEditorDialog(parent.getShell(), EditorLanguage.JAVA_JSON, 10);
		dialog.setText(owner.queryField.getText());
		dialog.open();
	}
}
