/*
 * An edit in the source database column opens no cell editor. It calls the editor's editMappings
 * instead, and the clicked element is ignored.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.CellEditorSupport;

class SourceDatabaseEditingSupport extends CellEditorSupport {

    final ExportEditor editor;
    final ExportMainTab tab;

    SourceDatabaseEditingSupport(final ExportMainTab tab,
                                 final ColumnViewer viewer,
                                 final ExportEditor editor) {
        super(viewer);
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    protected void createEditor(final Object element) {
        tab.editor.editMappings();
    }
}
