/*
 * Reacts to the CREATE TABLE checkbox: the DROP TABLE and primary key checkboxes are enabled only
 * while it is ticked, and its state is copied into the panel's options.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateTableSelectionListener extends SelectionAdapter {

    final SqlExportOptionsPanel panel;

    CreateTableSelectionListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Disabling the two dependent boxes leaves their selection and their option flags as they
        // were.
        panel.dropTableCheck.setEnabled(panel.createTableCheck.getSelection());
        panel.primaryKeyCheck.setEnabled(panel.createTableCheck.getSelection());
        panel.options.useCreateTableStmt = panel.createTableCheck.getSelection();
    }

}
