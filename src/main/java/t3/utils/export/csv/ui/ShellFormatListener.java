/*
 * On each event, sets the JSON pane's format to Mongo shell, sets the mongoexport button to the
 * opposite of the shell button, then redraws the preview and runs the apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class ShellFormatListener extends SelectionAdapter {

    final JsonOptionsPane owner;

    ShellFormatListener(JsonOptionsPane owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.settings.setJsonFormat(ExportFormat.JSON_MONGO_SHELL);
        owner.mongoExportButton.setSelection(!owner.jsonShellButton.getSelection());
        owner.refreshPreview();
        owner.onApply.run();
    }
}
