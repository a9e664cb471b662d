/*
 * Enables the schema text field only while the schema checkbox is checked. It stores that text as
 * the SQL schema name, or null when unchecked, then refreshes the page.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemaSelectionListener extends SelectionAdapter {
    final SqlExportPage page;

    SchemaSelectionListener(SqlExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean userSchema = page.schemaCheck.getSelection();
        page.schemaText.setEnabled(userSchema);
        // The text is read at the moment of the toggle.
        if(userSchema)
            page.sqlSettings.getSqlOptions().schemaName = page.schemaText.getText();
        else
            page.sqlSettings.getSqlOptions().schemaName = null;
        page.refreshPreview();
        page.onApply.run();
    }
}
