package t3.dataman.sqlexport.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * The target column while there is neither an open target connection nor an existing target
 * directory: nothing to edit.
 */
class NoTargetEditingSupport extends EditingSupport {

    final ExportMainTab tab;

    NoTargetEditingSupport(final ExportMainTab tab, final ColumnViewer viewer) {
        super(viewer);
        this.tab = tab;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        return null;
    }

    @Override
    protected boolean canEdit(final Object element) {
        return false;
    }

    @Override
    protected Object getValue(final Object element) {
        return null;
    }

    @Override
    protected void setValue(final Object element, final Object value) {
    }
}
