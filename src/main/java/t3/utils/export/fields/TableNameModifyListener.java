/*
 * Writes the table name text into options.tableName on every modify event, including those fired
 * when loadOptions sets the text.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TableNameModifyListener implements ModifyListener {

    final SqlExportOptionsPanel panel;

    TableNameModifyListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        panel.options.tableName = panel.tableNameText.getText();
    }

}
