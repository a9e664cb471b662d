package t3.utils.docsview.support;

import t3.utils.docsview.editor.CellEditorContext;

/**
 * Gives the table views of a documents panel how their cells show values.
 */
public interface ViewFactory {

	CellEditorContext createEditorContext();
}
