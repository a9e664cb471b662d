/*
 * Keeps the SQL field page in step with its format combo. On each selection it maps the combo
 * index to an entry of availableExportFormats and passes that format to the column panel and the
 * wizard settings.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import db.sqlnosql.SqlFormat;
import t3.utils.export.fields.ColumnMappingPanel;

class SqlFormatComboListener extends SelectionAdapter {

    final Combo combo;
    final ColumnMappingPanel columnPanel;
    final SqlFieldsPage page;

    SqlFormatComboListener(SqlFieldsPage page, Combo comboBox, ColumnMappingPanel sqlFieldsComposite) {
        this.page = page;
        this.combo = comboBox;
        this.columnPanel = sqlFieldsComposite;
    }

    public void widgetSelected(SelectionEvent e) {
        int selectionIndex = combo.getSelectionIndex();
        // The index is clamped to 0..size-1, so -1 (nothing selected) gives the first format and
        // an index past the end gives the last.
        SqlFormat format = SqlFormat.availableExportFormats()
            .get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, selectionIndex)));
        columnPanel.setSqlFormat(format);
        page.wizard.sqlFormat = format;
    }
}
