/*
 * Toggles the schema text with its checkbox: when ticked, the current text becomes the schema
 * name; when unticked, the option is set to null, while the typed text stays in the field for when
 * the box is ticked again.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemaSelectionListener extends SelectionAdapter {

    final SqlExportOptionsPanel panel;

    SchemaSelectionListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.schemaText.setEnabled(panel.schemaCheck.getSelection());
        if (panel.schemaText.getEnabled()) {
            panel.options.schemaName = panel.schemaText.getText();
        } else {
            panel.options.schemaName = null;
        }
    }

}
