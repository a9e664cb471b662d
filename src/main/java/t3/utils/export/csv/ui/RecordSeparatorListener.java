/*
 * Applies the record separator picked in the separator combo to the working format and switches
 * the preset to Custom. It also records whether the choice is the Unix line feed.
 */
package t3.utils.export.csv.ui;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.RecordSeparator;

class RecordSeparatorListener extends SelectionAdapter {
    final Combo presetCombo;
    final Combo separatorCombo;
    /**
     * Separator taken from the options when the section was built. It is used when the combo text
     * matches no known separator.
     */
    final RecordSeparator defaultSeparator;
    final CsvOptionsPanel panel;

    RecordSeparatorListener(CsvOptionsPanel panel, Combo presetCombo, Combo separatorCombo, RecordSeparator defaultSeparator) {
        this.panel = panel;
        this.presetCombo = presetCombo;
        this.separatorCombo = separatorCombo;
        this.defaultSeparator = defaultSeparator;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The working format is rebuilt from the saved preset name unless it is the custom one.
        if (panel.csvFormat == null || !panel.settings.getCsvOptions().csvPreset.equals("Custom"))
            panel.csvFormat = CSVFormat.valueOf(panel.settings.getCsvOptions().csvPreset);

        // Custom is set only after the rebuild above, so that step still sees the previous preset
        // name.
        presetCombo.select(presetCombo.indexOf("Custom"));
        panel.settings.getCsvOptions().csvPreset = "Custom";
        String recordText = separatorCombo.getText();
        // Looks up the separator by its description in the combo, using the default if none
        // matches.
        String separator = Arrays.stream(RecordSeparator.values()).filter(sep -> sep.getDescription().equals(recordText))
                .findAny().orElse(defaultSeparator).getSeparator();

        // Only the record separator changes here. The delimiter and quote already in the working
        // format stay as they are.
        panel.csvFormat = panel.csvFormat.withRecordSeparator(separator);
        // Only the Unix separator sets unixLineFeed. Any other separator stores false.
        panel.settings.getCsvOptions().unixLineFeed = separator.equals(RecordSeparator.UNIX_LF.getSeparator());
        panel.refreshPreview();
        panel.onApply.run();
    }
}
