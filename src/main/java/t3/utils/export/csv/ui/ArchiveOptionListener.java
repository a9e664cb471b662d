/*
 * Makes the archive button the opposite of the folder button when the archive button is selected.
 * It then tells the export page to switch to the BSON archive format.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

// Archive option listener
class ArchiveOptionListener extends SelectionAdapter {
    final Button archiveButton;
    final Button folderButton;
    final MongoExportPage page;

    ArchiveOptionListener(MongoExportPage page, Button archiveButton, Button folderButton) {
        this.page = page;
        this.archiveButton = archiveButton;
        this.folderButton = folderButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The state comes from the folder button, not from the event, so the two buttons differ
        // once this line has run.
        archiveButton.setSelection(!folderButton.getSelection());
        page.applyFormat(ExportFormat.BSON_ARCHIVE);
    }
}
