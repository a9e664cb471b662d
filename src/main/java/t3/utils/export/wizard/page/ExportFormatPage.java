/*
 * Builds the export-format step as a group of radio options, one for each ExportFormat value, and
 * writes the chosen format into the shared ExportSettings object. The options are kept in
 * formatButtons, keyed by format, so that updateButtons can enable or disable them for the sources
 * picked on earlier pages. If the current choice becomes disabled, updateButtons falls back to
 * JSON. isPageComplete and canFlipToNextPage split the formats in two: CSV, COLLECTION and SQL go
 * on to a further page, and any other format lets the wizard finish here.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.SqlExportFeatureInfo;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.ServerSource;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.wizard.ExportWizardBase;
import t3.utils.export.options.ExportFormat;
import t3.utils.export.options.RadioGroup;
import t3.utils.export.options.RadioOption;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ExportFormatPage extends BaseWizardPage {

    /**
     * Settings object shared with the other wizard pages; this page reads sources and singleSource
     * from it and writes format.
     */
    private ExportSettings wizard;
    /**
     * Maps each ExportFormat to its RadioOption. It is filled only in createContent, so
     * updateButtons and the enable helpers need createContent to have run first.
     */
    private Map formatButtons = new HashMap();

    public ExportFormatPage(ExportSettings wizard) {
        super("export_format_page");
        setTitle("Select the export format");
        setDescription("");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());

        createHeader(parent, getTitle(), getDescription());

        RadioGroup radioGroup = new RadioGroup(parent, SWT.NONE);
        radioGroup.setLayout(LayoutBuilder.fillDefaults()
            .extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
        radioGroup.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(false, false).create());

        RadioOption rp;

        ExportFormat[] formats = ExportFormat.values();
        for (ExportFormat format : formats) {
            // SQL export depends on a feature flag. When the flag is off, the option is built with
            // the trimmed message and gets no select handler, so clicking it never changes
            // wizard.format.
            if (format.equals(ExportFormat.SQL)) {
                String disabled = "";
                SqlExportFeatureInfo featureInfo = AppInfo.getFeatureInfo(Feature.SQL_EXPORT);
                if (!featureInfo.enabled) {
                    String msg = featureInfo.message;
                    // The message needs at least three newline-separated lines, and the second
                    // line is dropped; for example "A\nB\nC" becomes "A\nC".
                    String[] split = msg.split("\n");
                    msg = split[0] + "\n" + split[2]; // keep only the first and third lines
                    disabled = msg;
                }
                rp = new RadioOption(radioGroup, format.getDescriptionTitle(),
                    format.getDescriptionExtra(), disabled);
                if (featureInfo.enabled) {
                    rp.onSelect((r) -> selectFormat(format));
                }
            } else {
                rp = new RadioOption(radioGroup, format.getDescriptionTitle(), format.getDescriptionExtra());
                rp.onSelect((r) -> selectFormat(format));
            }

            // JSON is preselected and written to the settings, so wizard.format is non-null as
            // soon as the page is built.
            if (format.equals(ExportFormat.JSON)) {
                rp.setSelection(true);
                selectFormat(format);
            }
            formatButtons.put(format, rp);
        }

        setControl(parent);
    }

    /**
     * Every format change goes through here, so the container re-queries isPageComplete and
     * canFlipToNextPage right after the setting changes.
     */
    private void selectFormat(ExportFormat o) {
        wizard.format = o;
        getWizard().getContainer().updateButtons();
    }

    /**
     * Single-source exports enable JSON, CSV and COLLECTION, with SQL still gated by the feature.
     * Multi-source exports enable only JSON and, when every source type qualifies, MONGODUMP.
     */
    public void updateButtons() {
        if(wizard.singleSource) {
            enableFormatsForQuery();
        } else {
            enableFormatsForCollection();
        }

        // If the remembered format was just disabled, the selection moves to JSON, which both
        // helpers always enable. For example, choosing CSV and then returning with several sources
        // resets the format to JSON.
        RadioOption rp = (RadioOption) formatButtons.get(wizard.format);
        if (!rp.isEnabled()) {
            rp.setSelection(false);
            rp = (RadioOption) formatButtons.get(ExportFormat.JSON);
            rp.setSelection(true);
            wizard.format = ExportFormat.JSON;
        }
    }

    private void enableFormatsForQuery() {
        ((RadioOption) formatButtons.get(ExportFormat.JSON)).setEnabled(true);
        ((RadioOption) formatButtons.get(ExportFormat.MONGODUMP)).setEnabled(allSupportedByMongoDump());
        ((RadioOption) formatButtons.get(ExportFormat.CSV)).setEnabled(true);
        ((RadioOption) formatButtons.get(ExportFormat.SQL)).setEnabled(AppInfo.hasFeature(Feature.SQL_EXPORT));
        ((RadioOption) formatButtons.get(ExportFormat.COLLECTION)).setEnabled(true);
    }

    private void enableFormatsForCollection() {
        ((RadioOption) formatButtons.get(ExportFormat.JSON)).setEnabled(true);
        ((RadioOption) formatButtons.get(ExportFormat.MONGODUMP)).setEnabled(allSupportedByMongoDump());
        ((RadioOption) formatButtons.get(ExportFormat.CSV)).setEnabled(false);
        ((RadioOption) formatButtons.get(ExportFormat.SQL)).setEnabled(false);
        ((RadioOption) formatButtons.get(ExportFormat.COLLECTION)).setEnabled(false);
    }

    /**
     * Finishing is allowed only while this page is showing and the chosen format needs no further
     * page.
     */
    public boolean isPageComplete() {
        return isCurrentPage() && wizard.format != null
                && !wizard.format.equals(ExportFormat.CSV)
                && !wizard.format.equals(ExportFormat.COLLECTION)
                && !wizard.format.equals(ExportFormat.SQL);
    }

    /**
     * For a non-null format this test is the negation of the format test in isPageComplete, so a
     * format leads either to Next or to Finish.
     */
    public boolean canFlipToNextPage() {
        return wizard.format != null
                && (wizard.format.equals(ExportFormat.CSV)
                || wizard.format.equals(ExportFormat.COLLECTION)
                || wizard.format.equals(ExportFormat.SQL));
    }

    @Override
    public void refresh() {
        updateButtons();
        refreshDescription();
    }

    public void refreshDescription() {
        String desc = ((ExportWizardBase) getWizard()).getSourceSummary();
        setDescription(desc);
        super.updateHeader(desc);
    }

    /**
     * True only when each source's runtime class is exactly one of the four listed classes;
     * subclasses do not count, because contains compares Class objects. An empty source list gives
     * true, since allMatch holds vacuously.
     */
    private boolean allSupportedByMongoDump() {
        ArrayList<Class> supported = new ArrayList(
                Arrays.asList(ServerSource.class, DatabaseSource.class,
                        CollectionSource.class, FindQuerySource.class));

        boolean allsupported = wizard.sources.stream().allMatch(src ->
                supported.contains(src.getClass()));

        return allsupported;
    }
}
