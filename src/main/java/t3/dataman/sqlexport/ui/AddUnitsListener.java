/*
 * Forwards a button selection to the editor's addUnits, which opens the collection picker and adds
 * the chosen units; the event itself is not looked at.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds export units for collections of the source connection.
 */
class AddUnitsListener extends SelectionAdapter {

    final ExportMainTab tab;
    final ExportEditor editor;

    AddUnitsListener(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Any further state the action needs is read by the editor itself.
        editor.addUnits();
    }
}
