/*
 * Keeps a range editor's "to" value in step with its text field: on each edit, the text is copied
 * into valueDocument, state is saved and callbacks are told the value changed.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.docsview.widgets.editors.TextEditor;

class TextModifyHandler implements ModifyListener {
	final TextEditor   textEditor;
	final ValueRangeEditor editor;
	
	TextModifyHandler(ValueRangeEditor editor, TextEditor textEditor) {
		this.editor = editor;
		this.textEditor = textEditor;
	}
	
	@Override
	public void modifyText(ModifyEvent event) {
		editor.valueDocument.setValue(textEditor.getValue());
		editor.saveState();
		editor.callbacks.onValueChanged();
	}
}
