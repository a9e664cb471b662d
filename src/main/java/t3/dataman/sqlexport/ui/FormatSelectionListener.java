package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the SQL dialect of the files to the format chosen in the combo.
 */
class FormatSelectionListener extends SelectionAdapter {

    final ExportMainTab tab;
    final ExportEditor editor;

    FormatSelectionListener(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        int index = tab.formatCombo.getSelectionIndex();
        if (index >= 0) {
            editor.job.setTargetSqlFormat(tab.formats.get(index));
            tab.markDirty();
        }
    }
}
