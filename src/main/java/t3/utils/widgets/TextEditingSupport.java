/*
 * Base JFace editing support whose cells are always editable with a single TextCellEditor, created
 * on the viewer's table or tree. Subclasses supply getValue and setValue from EditingSupport. They
 * may override getTextCellEditor to choose a different editor per element.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public abstract class TextEditingSupport extends EditingSupport {
	private final TextCellEditor textEditor;

	public TextEditingSupport(ColumnViewer viewer, Composite parent) {
		super(viewer);
		// This one editor is shared by every element in the column.
		this.textEditor = new TextCellEditor(parent);
	}

	public TextEditingSupport(TableViewer viewer) {
		this(viewer, viewer.getTable());
	}

	public TextEditingSupport(TreeViewer viewer) {
		this(viewer, viewer.getTree());
	}

	protected TextCellEditor getTextCellEditor(Object element) {
		return textEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return getTextCellEditor(element);
	}

}
