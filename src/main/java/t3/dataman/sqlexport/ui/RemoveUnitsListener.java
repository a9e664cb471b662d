/*
 * Removes the units selected in the export unit table when its button is selected; the editor does
 * all of the work.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected export units.
 */
class RemoveUnitsListener extends SelectionAdapter {

    final ExportMainTab tab;
    final ExportEditor editor;

    RemoveUnitsListener(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Leaves finding and removing the selection, and any refresh, to the editor.
        editor.removeSelectedUnits();
    }
}
