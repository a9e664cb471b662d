/*
 * Makes the folder button the opposite of the archive button when the folder button is selected.
 * It then tells the export page to switch to the BSON folder format.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

// Folder option listener
class FolderOptionListener extends SelectionAdapter {
    final Button folderButton;
    final MongoExportPage page;
    final Button archiveButton;


    FolderOptionListener(MongoExportPage page, Button folderButton, Button archiveButton) {
        this.page = page;
        this.folderButton = folderButton;
        this.archiveButton = archiveButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The state comes from the archive button, not from the event, so the two buttons differ
        // once this line has run.
        folderButton.setSelection(!archiveButton.getSelection());
        page.applyFormat(ExportFormat.BSON_FOLDER);
    }
}
