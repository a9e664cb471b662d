/*
 * Forwards a button selection to the editor's editMappings, which opens a mapping dialog for each
 * selected unit; the event itself is not looked at.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the mappings of the selected export units.
 */
class EditMappingsListener extends SelectionAdapter {

    final ExportMainTab tab;
    final ExportEditor editor;

    EditMappingsListener(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Units with no schema mapping are skipped by the editor.
        editor.editMappings();
    }
}
