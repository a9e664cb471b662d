/*
 * Writes the schema text into options.schemaName on every modify event, so the option follows each
 * keystroke.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SchemaModifyListener implements ModifyListener {
    final SqlExportOptionsPanel panel;

    SchemaModifyListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        panel.options.schemaName = panel.schemaText.getText();
    }

}
