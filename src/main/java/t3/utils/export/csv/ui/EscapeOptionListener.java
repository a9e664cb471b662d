/*
 * Copies the state of the escape control characters checkbox into the CSV options. Then it
 * refreshes the preview and runs the apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EscapeOptionListener extends SelectionAdapter {
    final Button escapeButton;
    final CsvOptionsPanel panel;

    EscapeOptionListener(CsvOptionsPanel panel, Button button) {
        this.panel = panel;
        this.escapeButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Read from the button after the click, so it is the new state.
        panel.settings.getCsvOptions().escapeControlChars = escapeButton.getSelection();
        panel.refreshPreview();
        panel.onApply.run();
    }
}
