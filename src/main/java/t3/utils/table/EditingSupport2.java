package t3.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * In-place editing of a column's cells: whether a row's cell can be edited, its editor, and
 * reading and writing its value.
 */
public interface EditingSupport2 {

	CellEditor createCellEditor(Object element, Composite parent);

	boolean canEdit(Object element);

	Object getValue(Object element);

	void setValue(Object element, Object value);
}
