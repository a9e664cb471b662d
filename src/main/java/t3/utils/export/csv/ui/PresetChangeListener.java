/*
 * Applies the preset chosen in the preset combo. It picks the format to use and mirrors its
 * delimiter, quote character and record separator into the other format widgets. It then copies
 * the same values into the CSV options and refreshes the preview.
 */
package t3.utils.export.csv.ui;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.RecordSeparator;

class PresetChangeListener extends SelectionAdapter {
    final Combo presetCombo;
    final Text otherDelimiter;
    final Combo delimiterCombo;
    final Composite otherPanel;
    final Text quoteText;
    final Combo separatorCombo;
    final CsvOptionsPanel panel;

    PresetChangeListener(CsvOptionsPanel panel, Combo presetCombo, Text otherDelimiter, Combo delimiterCombo, Composite otherPanel, Text quoteText, Combo separatorCombo) {
        this.panel = panel;
        this.presetCombo = presetCombo;
        this.otherDelimiter = otherDelimiter;
        this.delimiterCombo = delimiterCombo;
        this.otherPanel = otherPanel;
        this.quoteText = quoteText;
        this.separatorCombo = separatorCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Attempt to set this preset.
        String lastSelectedPreset = panel.settings.getCsvOptions().csvPreset;
        // The previous name is kept first because the Custom branch may need to rebuild the format
        // from it.
        panel.settings.getCsvOptions().csvPreset = presetCombo.getText();

        CSVFormat within = null;
        if (presetCombo.getText().equals("Custom")) {
            // Custom keeps the working format built so far. Only if none exists is it recreated
            // from the preset that was active before.
            if (panel.csvFormat == null) panel.csvFormat = CSVFormat.valueOf(lastSelectedPreset);
            within = panel.csvFormat;
        } else {
            // A named preset is taken fresh from CSVFormat, and the Other text is cleared so an
            // old custom delimiter is not left in it.
            within = CSVFormat.valueOf(presetCombo.getText());
            otherDelimiter.setText("");
        }
        // try to set the delimiter
        final char sep = within.getDelimiter();
        // Same lookup by delimiter value as when the section is built.
        CsvDelimiter csvD = Arrays.stream(CsvDelimiter.values()).filter(delim -> delim.getDelimiter() == sep).findAny().orElse(null);
        // if we don't see a match, we set Other to the current delimiter
        if (csvD == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherPanel.setVisible(true);
            otherDelimiter.setText(Character.toString(within.getDelimiter()));
        } else {
            otherPanel.setVisible(false);
            delimiterCombo.select(delimiterCombo.indexOf(csvD.getDescription()));
        }
        // set the quote character
        final String qChar = (within.getQuoteCharacter() == null ? "" : String.valueOf(within.getQuoteCharacter()));
        quoteText.setText(qChar);
        final RecordSeparator separator =
                within.getRecordSeparator().equals("\r\n") ? RecordSeparator.WINDOWS_LF : RecordSeparator.UNIX_LF;
        separatorCombo.select(separatorCombo.indexOf(separator.getDescription()));

        // lastly, set up the options
        panel.settings.getCsvOptions().delimiter = within.getDelimiter();
        // unixLineFeed is true only for exactly "\n".
        panel.settings.getCsvOptions().unixLineFeed = within.getRecordSeparator().equals("\n");
        // Stored as returned by the format, so it is null when the preset has no quote character.
        panel.settings.getCsvOptions().encapsulator = within.getQuoteCharacter();

        panel.refreshPreview();
        panel.onApply.run();
    }
}
