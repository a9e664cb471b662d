/*
 * Copies the state of the column headers checkbox into the CSV options. Then it refreshes the
 * preview and runs the apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HeaderOptionListener extends SelectionAdapter {
    final Button headerButton;
    final CsvOptionsPanel panel;

    HeaderOptionListener(CsvOptionsPanel panel, Button button) {
        this.panel = panel;
        this.headerButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Read from the button after the click, so it is the new state.
        panel.settings.getCsvOptions().addColHeaders = headerButton.getSelection();
        panel.refreshPreview();
        panel.onApply.run();
    }
}
