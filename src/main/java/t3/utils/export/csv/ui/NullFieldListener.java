/*
 * Copies the state of the null-fields-empty checkbox into the CSV options. Then it refreshes the
 * preview and runs the apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NullFieldListener extends SelectionAdapter {
    final Button nullButton;
    final CsvOptionsPanel panel;

    NullFieldListener(CsvOptionsPanel panel, Button button) {
        this.panel = panel;
        this.nullButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Read from the button after the click, so it is the new state.
        panel.settings.getCsvOptions().exportNullAsEmptyStrings = nullButton.getSelection();
        panel.refreshPreview();
        panel.onApply.run();
    }
}
