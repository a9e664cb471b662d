package t3.dataman.mongodb.query;

import t3.utils.docsview.widgets.editors.EditorBase;
import t3.utils.docsview.widgets.editors.NotifyingEditor;
import t3.utils.docsview.widgets.editors.TextEditor;
import t3.utils.document.FieldType;

/**
 * Makes the input of a value editor for a type: a choice for booleans and null, a text input for
 * anything else.
 */
final class EditorFactory {

	private EditorFactory() {
	}

	static EditorBase create(FieldType type, ValueEditorBase owner) {
		switch (type) {
		case BOOLEAN:
			return new NotifyingEditor(owner, type, new Object[] { Boolean.TRUE, Boolean.FALSE }, new String[] { "true", "false" });
		case NULL:
			return new NotifyingEditor(owner, type, new Object[] { null }, new String[] { "null" });
		default:
			return new TextEditor(owner, type);
		}
	}
}
