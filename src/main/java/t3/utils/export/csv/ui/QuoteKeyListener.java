/*
 * After each key release, applies the first character of the quote field to the working format and
 * switches the preset to Custom.
 */
package t3.utils.export.csv.ui;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class QuoteKeyListener extends KeyAdapter {
    final Text quoteText;
    final Combo presetCombo;
    final CsvOptionsPanel panel;

    QuoteKeyListener(CsvOptionsPanel panel, Text text, Combo presetCombo) {
        this.panel = panel;
        this.quoteText = text;
        this.presetCombo = presetCombo;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // A named preset is reloaded first, so the quote is applied on top of that preset's
        // settings rather than an earlier working copy.
        if (!panel.settings.getCsvOptions().csvPreset.equals("Custom"))
            panel.csvFormat = CSVFormat.valueOf(panel.settings.getCsvOptions().csvPreset);
        // An empty field skips the quote change but still switches the preset to Custom below.
        if (!quoteText.getText().isEmpty()) {
            char quote = quoteText.getText().charAt(0);
            try {
                panel.csvFormat = panel.csvFormat.withQuote(quote);
            } catch (Exception ex) {
                // withQuote throws for characters CSVFormat rejects, such as a line break. The
                // event is vetoed and the preset and options stay as they were.
                e.doit = false;
                return;
            }
            // Read back from the accepted format rather than from the typed text.
            panel.settings.getCsvOptions().encapsulator = panel.csvFormat.getQuoteCharacter();
        }
        // change the "Preset" to the "Custom"
        presetCombo.select(presetCombo.indexOf("Custom"));
        panel.settings.getCsvOptions().csvPreset = "Custom";
        panel.refreshPreview();
        panel.onApply.run();
    }
}
