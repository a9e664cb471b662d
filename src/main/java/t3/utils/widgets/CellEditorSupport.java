/*
 * Editing support that hands each edit request to the subclass's createEditor and returns no JFace
 * cell editor to the viewer; every element counts as editable, getValue yields null and setValue
 * ignores the value.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public abstract class CellEditorSupport extends EditingSupport {

	public CellEditorSupport(ColumnViewer viewer) {
		super(viewer);
	}

	protected abstract void createEditor(Object element);

	@Override
	protected CellEditor getCellEditor(Object element) {
		createEditor(element);
		return null;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
	}

}
