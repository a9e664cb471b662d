package t3.utils.docsview.editor;

import app.utils.docsview.DocumentTree;
import t3.utils.document.DocumentField;

/**
 * How the cells of a table view show a field's value.
 */
public class CellEditorContext {

	/** The text of the field's value: a string as it is, objects and arrays by size, else shell notation. */
	public String getText(DocumentField field) {
		return DocumentTree.valueText(field);
	}
}
