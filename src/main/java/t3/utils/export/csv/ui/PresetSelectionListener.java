/*
 * Handles a change in the delimiter combo. It makes sure a working format exists, then either
 * reveals the Other field or applies the chosen known delimiter. In both cases it marks the preset
 * as Custom before refreshing.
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

class PresetSelectionListener extends SelectionAdapter {
    final Combo delimiterCombo;
    final Composite otherPanel;
    final Text text;
    final Combo presetCombo;
    final CsvOptionsPanel panel;

    PresetSelectionListener(CsvOptionsPanel panel, Combo delimiterCombo, Composite otherPanel, Text text, Combo presetCombo) {
        this.panel = panel;
        this.delimiterCombo = delimiterCombo;
        this.otherPanel = otherPanel;
        this.text = text;
        this.presetCombo = presetCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The working format is kept only when the preset is already Custom and a format exists.
        // Otherwise it is rebuilt: from the saved delimiter for Custom, or from the named preset.
        if (panel.csvFormat == null || !panel.settings.getCsvOptions().csvPreset.equals("Custom")) {
            if (panel.settings.getCsvOptions().csvPreset.equals("Custom"))
                panel.csvFormat = CSVFormat.newFormat(panel.settings.getCsvOptions().delimiter);
            else
                panel.csvFormat = CSVFormat.valueOf(panel.settings.getCsvOptions().csvPreset);
        }
        // Other only shows and focuses the text field. The delimiter itself changes later, when a
        // character is typed there.
        if (delimiterCombo.getText().equals("Other")) {
            otherPanel.setVisible(true);
            text.setFocus();
            otherPanel.requestLayout();
        } else {
            otherPanel.setVisible(false);
            String delText = delimiterCombo.getText();
            // Maps the combo description back to its delimiter, falling back to comma if nothing
            // matches.
            CsvDelimiter delimiter = Arrays.stream(CsvDelimiter.values()).filter(delim -> delim.getDescription().equals(delText)).findAny()
                    .orElse(CsvDelimiter.COMMA);

            try {
                panel.csvFormat = panel.csvFormat.withDelimiter(delimiter.getDelimiter());
            } catch (Exception ex) {
                // A rejected delimiter returns early, so the preset, the options and the preview
                // are left unchanged.
                return;
            }
            panel.settings.getCsvOptions().delimiter = panel.csvFormat.getDelimiter();
        }

        // Any other delimiter choice, including Other, switches both the combo and the saved
        // preset to Custom.
        presetCombo.select(presetCombo.indexOf("Custom"));
        panel.settings.getCsvOptions().csvPreset = "Custom";
        panel.refreshPreview();
        panel.onApply.run();
    }
}
