/*
 * Handles a click on the mongoexport radio button. It stores the mongoexport format in the owner's
 * settings, keeps the shell radio opposite, then refreshes the preview and runs the apply
 * callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class MongoExportSelectionListener extends SelectionAdapter {
    final JsonOptionsPane owner;

    MongoExportSelectionListener(JsonOptionsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.settings.setJsonFormat(ExportFormat.JSON_MONGOEXPORT);
        // The two radios live in separate composites, so SWT does not deselect the shell radio;
        // this line does it.
        this.owner.jsonShellButton.setSelection(!this.owner.mongoExportButton.getSelection());
        // The preview is rebuilt from the updated settings before onApply runs, so the apply
        // callback sees the new format.
        this.owner.refreshPreview();
        this.owner.onApply.run();
    }
}
