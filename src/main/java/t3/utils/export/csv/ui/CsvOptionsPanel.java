/*
 * Builds the CSV export tab from these sections: column selection, destination, a CSV format
 * section (preset, delimiter, quote character, record separator), checkbox options and a text
 * preview. Each control gets its own listener class. The listener writes into the shared CSV
 * options of the export unit and, for format controls, into the working csvFormat field. It then
 * calls refreshPreview and runs onApply. The constructor assigns settings and csvFormat before it
 * calls buildLayout. The preview is made by streaming the preview documents through a
 * CsvStreamFormat built from the current options.
 */
package t3.utils.export.csv.ui;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.tasks.documents.collectionexport.formats.CsvStreamFormat;
import t3.utils.document.Document2;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.export.fields.FieldSelectionPanel;
import t3.utils.export.units.CsvExportUnit;
import t3.utils.export.units.ExportUnit;
import t3.utils.syntax.EditorLanguage;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class CsvOptionsPanel extends ExportUnitTab {
    /**
     * This entry is added first in the preset combo. The listener classes compare the saved preset
     * with the same literal "Custom" to decide whether to keep the working format or rebuild it
     * from a named preset.
     */
    private static final String CUSTOM_PRESET = "Custom";
    /**
     * The working format is shared with the listener classes. They replace it with changed copies
     * (withDelimiter, withQuote, withRecordSeparator), then copy the results into the CSV options
     * in settings.
     */
    CSVFormat csvFormat;
    /**
     * The export unit's CSV options set the starting value of every control, and every listener
     * writes back to them. getExport returns this same object.
     */
    CsvExportUnit settings;
    /**
     * Created in buildColumnSection. buildOptions calls into it, so it must not run before the
     * controls exist.
     */
    private FieldSelectionPanel columnSelector;

    public CsvOptionsPanel(Composite parent, CsvExportUnit settings, String resultsContext, Runnable selectionHandler, Runnable optionsHandler, String exportContext) {
        super(parent, SWT.NONE, resultsContext, selectionHandler, optionsHandler, exportContext, EditorLanguage.NO_LANGUAGE);
        this.settings = settings;
        // The initial format comes from the saved options. For example, unixLineFeed true gives
        // "\n" and false gives "\r\n" as the record separator.
        csvFormat = CSVFormat.newFormat(settings.getCsvOptions().delimiter).withQuote(settings.getCsvOptions().encapsulator).withRecordSeparator(
                settings.getCsvOptions().unixLineFeed ? "\n" : "\r\n"
        );
        // Runs only after settings and csvFormat are assigned, so any build step that reads them
        // sees set values.
        buildLayout();
    }

    /**
     * Build the actual controls.
     */
    @Override
    protected void buildExtraControls(Composite optionsRoot) {
        // The sections are stacked top to bottom in this order, with a separator between each
        // pair.
        addSourceInfo(optionsRoot, settings);
        addSeparator(optionsRoot);
        buildColumnSection(optionsRoot);
        addSeparator(optionsRoot);
        createDestinationPanel(optionsRoot);
        addSeparator(optionsRoot);
        buildFormatSection(optionsRoot);
        addSeparator(optionsRoot);
        buildOptionsSection(optionsRoot);
        // Lays out the options root again so the newly created children get their sizes.
        optionsRoot.layout();
    }

    private void buildColumnSection(Composite optionsRoot) {
        // A margin-free two-column holder that spans the width, so the field selection panel lines
        // up with the other sections.
        Composite cRootComp = new Composite(optionsRoot, SWT.NONE);
        cRootComp.setLayout(LayoutBuilder.fillDefaults().margins(0,0).numColumns(2).create());
        cRootComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true,false).align(SWT.FILL, SWT.FILL).create());
        // The callback gets the chosen field list and stores it as selectedFields. It then
        // refreshes the preview and notifies the page, so a column change shows at once.
        columnSelector = new FieldSelectionPanel(cRootComp, settings.getSource(), (c) -> {
            settings.getCsvOptions().selectedFields = c;
            refreshPreview();
            onApply.run();
        });

    }

    /**
     * Creates the preset, delimiter, quote and record separator controls and seeds each from the
     * saved CSV options. The preset listener is wired last because it needs handles to all the
     * other widgets in this section.
     */
    private void buildFormatSection(Composite exportOptionsWrapper) {
        // create the "CSV format" header text
        Label exportOptionsHeader = new Label(exportOptionsWrapper, SWT.NONE);
        exportOptionsHeader.setText("CSV format");
        exportOptionsHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // create the holder for the other controls...
        Composite formatHolder = new Composite(exportOptionsWrapper, SWT.NONE);
        formatHolder.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).numColumns(2).equalWidth(false).create());
        formatHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());

        // now, let's do some work.
        Label presetsLabel = new Label(formatHolder, SWT.NONE);
        presetsLabel.setText("Preset:");
        presetsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(false,false).align(SWT.LEFT, SWT.CENTER).create());
        Combo presetCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(formatHolder);
        presetCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true,false).align(SWT.LEFT, SWT.CENTER).create());

        // Custom comes first, then the name of every predefined Commons CSV format. Each entry
        // other than Custom can be passed back to CSVFormat.valueOf by the listeners.
        presetCombo.add(CUSTOM_PRESET);
        for (CSVFormat.Predefined aPredefined : CSVFormat.Predefined.values()) {
            presetCombo.add(aPredefined.toString());
        }
        // Selects the saved preset by its name. If csvPreset matches no entry, indexOf returns -1,
        // and SWT ignores an out-of-range select, so nothing is selected.
        presetCombo.select(presetCombo.indexOf(settings.getCsvOptions().csvPreset));

        Group delimiterGroup = new Group(formatHolder, SWT.NONE);
        delimiterGroup.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).create());
        delimiterGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).span(2, 1).create());

        Label delimLabel = new Label(delimiterGroup, SWT.NONE);
        delimLabel.setText("Delimiter:");
        delimLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        Combo delimiterCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(delimiterGroup);
        for (CsvDelimiter aBDelimiter : CsvDelimiter.values()) {
            delimiterCombo.add(aBDelimiter.getDescription());
        }
        // Other goes after all known delimiters. Choosing it reveals the free-text field rather
        // than setting a delimiter.
        delimiterCombo.add("Other");
        delimiterCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());

        // Holds a vertical separator, a label and a small text field for a delimiter that is not
        // in the list.
        Composite otherPanel = new Composite(delimiterGroup, SWT.NONE);
        otherPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(3).margins(0, 0).create());
        otherPanel.setLayoutData(GridDataBuilder.fillDefaults().create());
        Label hSpacer = new Label(otherPanel, SWT.SEPARATOR | SWT.VERTICAL);
        hSpacer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.FILL).grab(false, false).hint(-1, 20).create());
        Label otherText = new Label(otherPanel, SWT.NONE);
        otherText.setText("Other:");
        Text otherDelimiter = new Text(otherPanel, SWT.BORDER);
        // The key listener uses only the first character typed as the delimiter.
        otherDelimiter.addKeyListener(new DelimiterKeyListener(this, otherDelimiter));
        otherDelimiter.setLayoutData(GridDataBuilder.fillDefaults().hint(30,-1).create());


        // Set the delimiter combobox.
        CsvDelimiter csvD = Arrays.stream(CsvDelimiter.values()).filter((delim) -> delim.getDelimiter() == settings.getCsvOptions().delimiter).findAny().orElse(null);
        // if we don't see a match, we set Other to the current delimiter
        if (csvD == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherDelimiter.setText(String.valueOf(settings.getCsvOptions().delimiter));
        } else {
            delimiterCombo.select(delimiterCombo.indexOf(csvD.getDescription()));
            // A known delimiter hides the Other panel. In the Other case above, the panel stays
            // visible with the saved character filled in.
            otherPanel.setVisible(false);
        }
        // Gets the preset combo because any change in the delimiter combo switches the preset to
        // Custom.
        delimiterCombo.addSelectionListener(new PresetSelectionListener(this, delimiterCombo, otherPanel, otherDelimiter, presetCombo));
        // Add a spacer here
        Label sl = new Label(delimiterGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        sl.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());

        Label encapsulateLabel = new Label(delimiterGroup, SWT.NONE);
        encapsulateLabel.setText("Encapsulate complex values with:");
        encapsulateLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());

        Text encapsulateText = new Text(delimiterGroup, SWT.BORDER);
        encapsulateText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());
        // Shows the saved encapsulator as the starting text of the quote field.
        encapsulateText.setText(String.valueOf(settings.getCsvOptions().encapsulator));
        // Typing a quote character also switches the preset to Custom.
        encapsulateText.addKeyListener(new QuoteKeyListener(this, encapsulateText, presetCombo));

        // Add another spacer here
        sl = new Label(delimiterGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        sl.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());

        Label recordLabel = new Label(delimiterGroup, SWT.NONE);
        recordLabel.setText("Record separator:");
        recordLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        Combo recordCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(delimiterGroup);
        for (RecordSeparator formatRecordSeparator : RecordSeparator.values()) {
            recordCombo.add(formatRecordSeparator.getDescription());
        }
        // Only two separators are derived from the options: unixLineFeed true picks UNIX_LF,
        // false picks WINDOWS_LF.
        final RecordSeparator defaultSeparator = settings.getCsvOptions().unixLineFeed ? RecordSeparator.UNIX_LF : RecordSeparator.WINDOWS_LF;
        recordCombo.select(recordCombo.indexOf(defaultSeparator.getDescription()));
        // The derived default is also the listener's fallback when the combo text matches no
        // separator.
        recordCombo.addSelectionListener(new RecordSeparatorListener(this, presetCombo, recordCombo, defaultSeparator));
        // A preset change rewrites the delimiter combo, the Other field, the quote text and the
        // separator combo, so it gets handles to all of them.
        presetCombo.addSelectionListener(
                new PresetChangeListener(this, presetCombo, otherDelimiter, delimiterCombo, otherPanel, encapsulateText, recordCombo)
        );
    }

    /**
     * Adds three checkboxes. Each starts from a boolean in the CSV options and is bound to a
     * listener that writes the new state back, refreshes the preview and runs onApply.
     */
    private void buildOptionsSection(Composite optionsRoot) {
        Label exportOptionsHeader = new Label(optionsRoot, SWT.NONE);
        exportOptionsHeader.setText("Other options");
        exportOptionsHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Button escapeBackslash = new Button(optionsRoot, SWT.CHECK);
        escapeBackslash.setText("Escape control characters in strings (with \\)");
        escapeBackslash.setLayoutData(GridDataBuilder.fillDefaults().create());
        escapeBackslash.setSelection(settings.getCsvOptions().escapeControlChars);
        escapeBackslash.addSelectionListener(new EscapeOptionListener(this, escapeBackslash));

        Button zeroLength =  new Button(optionsRoot, SWT.CHECK);
        zeroLength.setText("Leave null fields empty");
        zeroLength.setLayoutData(GridDataBuilder.fillDefaults().create());
        zeroLength.setSelection(settings.getCsvOptions().exportNullAsEmptyStrings);
        zeroLength.addSelectionListener(new NullFieldListener(this, zeroLength));

        Button printHeader = new Button(optionsRoot, SWT.CHECK);
        printHeader.setText("Add column headers");
        printHeader.setLayoutData(GridDataBuilder.fillDefaults().create());
        printHeader.setSelection(settings.getCsvOptions().addColHeaders);
        printHeader.addSelectionListener(new HeaderOptionListener(this, printHeader));
    }

    /**
     * Render the preview string.
     */
    @Override
    protected String renderPreview(List previewDocs) {
        // A new CsvStreamFormat is built from the current options on each call, so the preview
        // follows the latest edits.
        CsvStreamFormat csf = new CsvStreamFormat(settings.getCsvOptions());
        // Output is collected in memory. Whatever was written before an exception is still
        // returned.
        StringWriter sw = new StringWriter();
        try {
            // begin is called once with the writer, before any document is written.
            csf.begin(sw);
            // The raw list is cast element by element. A non-Document2 element throws inside the
            // try and is logged below.
            for (Document2 d : (List<Document2>)previewDocs) {
                csf.writeDocument(d);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so a failing document gives a partial preview instead
            // of an exception from this method.
            Logger.error(e);
        }
        return sw.toString();
    }


    /**
     * Return the item being selected.
     */
    @Override
    protected ExportUnit getExport() {
        // Returns the same unit the listeners change.
        return settings;
    }

    /**
     * Build available options.
     */
    @Override
    protected void buildOptions() {
        // A saved, non-empty field list is shown as it is. A null or empty list makes the selector
        // scan the source for fields instead.
        if(settings.getCsvOptions().selectedFields != null && !settings.getCsvOptions().selectedFields.isEmpty()) {
            columnSelector.setFields(settings.getCsvOptions().selectedFields);
        } else {
            columnSelector.startScan();
        }
    }
}
