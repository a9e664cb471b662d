/*
 * Maps the format combo's selected index back to an entry of availableExportFormats and stores it
 * in the panel's options.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import db.sqlnosql.SqlFormat;

class SqlFormatSelectionListener extends SelectionAdapter {

    final SqlExportOptionsPanel panel;

    SqlFormatSelectionListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = panel.formatCombo.getSelectionIndex();
        // The index is clamped into the list range, so -1 (no selection) gives the first format;
        // e.g. with 4 formats, index 7 would give the format at index 3.
        panel.options.sqlFormat = SqlFormat.availableExportFormats().get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, index)));
    }

}
