/*
 * Export tab for a collection export unit that only shows source info, the destination panel and
 * an insertion mode chooser. Every preview hook from the base tab is overridden with an empty
 * body, or with null for renderPreview, so the tab has no preview and builds no extra options.
 * Choosing a mode writes it straight into the unit and runs onApply.
 */
package t3.utils.export.csv.ui;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.InsertionMode;
import t3.utils.export.units.CollectionExportUnit;
import t3.utils.export.units.ExportUnit;
import t3.utils.gui.ChoiceCombo;
import t3.utils.syntax.EditorLanguage;

public class ExportModePanel extends ExportUnitTab {
    /**
     * Collection unit whose insertion mode the combo edits. getExport also returns it.
     */
    private CollectionExportUnit unit;

    public ExportModePanel(Composite parent, CollectionExportUnit settings, String resultsContext, Runnable selectionHandler, Runnable optionsHandler, String exportContext) {
        super(parent,
                SWT.NONE,
                resultsContext,
                selectionHandler,
                optionsHandler,
                exportContext,
                EditorLanguage.NO_LANGUAGE);
        this.unit = settings;
        // Called after unit is assigned, so the controls can read its current insertion mode.
        buildLayout();
    }

    /**
     * Build the actual controls.
     */
    @Override
    protected void buildExtraControls(Composite optionsRoot) {
        // Unlike the CSV tab, there is no column section and no format section, only source,
        // destination and mode.
        addSourceInfo(optionsRoot, unit);
        addSeparator(optionsRoot);
        createDestinationPanel(optionsRoot);
        addSeparator(optionsRoot);
        buildExportModeSection(optionsRoot);
    }

    private void buildExportModeSection(Composite optionsRoot) {
        // create the "Export mode" header text
        Label exportOptionsHeader = new Label(optionsRoot, SWT.NONE);
        exportOptionsHeader.setText("Export mode");
        exportOptionsHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Lists the InsertionMode values by their long description, with the unit's current mode
        // selected at the start.
        ChoiceCombo<InsertionMode> insertionMode = ChoiceCombo.create(
                optionsRoot,
                InsertionMode.class,
                unit.getInsertionMode(),
                InsertionMode::toLongDescription);

        insertionMode
                .onSelection((c) -> {
            unit.setInsertionMode(c);
            onApply.run();
        });
    }

    /**
     * ain't got none.
     */
    @Override
    protected String renderPreview(List previewDocs) {
        // Returns null because this tab has no preview area to fill.
        return null;
    }


    /**
     * return the unit being exported.
     */
    @Override
    protected ExportUnit getExport() {
        return unit;
    }

    /**
     * No preview.
     */
    @Override
    protected void addPreviewHeader(Composite previewRoot) {

    }

    /**
     * no preview area.
     */
    @Override
    protected void addPreviewArea(Composite previewRoot) {

    }

    /**
     * Don't show preview option.
     */
    @Override
    protected void showPreview() {

    }

    /**
     * don't hide.
     */
    @Override
    protected void hidePreview() {

    }

    /**
     * no preview.
     */
    @Override
    protected void refreshPreview() {

    }

    /**
     * ...or options.
     */
    @Override
    protected void buildOptions() {

    }
}
