/*
 * On each key release in the Other field, applies that field's first character as the delimiter of
 * the working format. It then stores the delimiter in the options and refreshes the preview.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter {
    final Text text;
    final CsvOptionsPanel panel;

    DelimiterKeyListener(CsvOptionsPanel panel, Text text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // An empty field leaves the delimiter as it was, for example after the character is
        // deleted.
        if (text.getText().isEmpty()) return;
        char delimiter = text.getText().charAt(0);
        // Try to build the format here
        try {
            // withDelimiter throws for characters CSVFormat rejects, such as a line break. The
            // event is then vetoed and nothing is stored.
            panel.csvFormat = panel.csvFormat.withDelimiter(delimiter);
        } catch (Exception ex) {
            e.doit = false;
            return;
        }
        // The value is read back from the accepted format, so the options only ever hold a
        // delimiter CSVFormat allowed.
        panel.settings.getCsvOptions().delimiter = panel.csvFormat.getDelimiter();
        panel.refreshPreview();
        panel.onApply.run();
    }
}
