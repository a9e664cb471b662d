package t3.dataman.sqlexport.ui;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.CellEditorSupport;

/**
 * Editing support for the target column in the export unit table
 * when we are using a local directory
 */
class DirectoryTargetEditingSupport extends CellEditorSupport {

    final ExportMainTab tab;

    DirectoryTargetEditingSupport(final ExportMainTab tab, final ColumnViewer viewer) {
        super(viewer);
        this.tab = tab;
    }

    @Override
    protected void createEditor(final Object element) {
        // The editor changes the unit's target file, then this row is updated so the new name
        // shows.
        ExportUnit unit = (ExportUnit) element;
        tab.editor.editTargetFile(unit);
        tab.editor.unitsViewer.update(unit, null);
    }
}
