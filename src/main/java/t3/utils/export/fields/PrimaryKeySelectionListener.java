/*
 * Copies the primary key checkbox state into useAutoPrimaryKey of the panel's options; the
 * checkbox is enabled only while CREATE TABLE is ticked.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryKeySelectionListener extends SelectionAdapter {

    final SqlExportOptionsPanel panel;

    PrimaryKeySelectionListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.options.useAutoPrimaryKey = panel.primaryKeyCheck.getSelection();
    }

}
