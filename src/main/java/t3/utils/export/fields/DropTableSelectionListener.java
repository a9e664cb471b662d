/*
 * Copies the DROP TABLE checkbox state into the panel's options on each selection; the checkbox is
 * enabled only while CREATE TABLE is ticked.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropTableSelectionListener extends SelectionAdapter {

    final SqlExportOptionsPanel panel;

    DropTableSelectionListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.options.useDropTableStmt = panel.dropTableCheck.getSelection();
    }

}
