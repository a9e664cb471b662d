/*
 * Offers four ways to export from a query result: the whole collection or view, the re-run query,
 * the current result, or the selected documents. The chosen ExportSource is stored in the shared
 * settings as a one-element source list. Each option is enabled by its own flag on
 * wizard.exportSettings, and one option is preselected at creation. Every selection also sets
 * singleSource, which the format page reads to choose its enabled formats, and asks the container
 * to re-evaluate its buttons.
 */
package t3.utils.export.wizard.page;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.options.RadioGroup;
import t3.utils.export.options.RadioOption;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class QueryResultSourcePage extends BaseWizardPage {

    private ExportSettings wizard;

    public QueryResultSourcePage(ExportSettings wizard) {
        super("query_result_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");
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
            .grab(true, false).create());

        // Each option follows one pattern: its handler stores one source, sets singleSource and
        // refreshes the container buttons, and one flag of wizard.exportSettings sets its enabled
        // state.
        RadioOption entireCollection = new RadioOption(radioGroup, "Entire Collection/View", "Export the entire collection/view");
        entireCollection.onSelect((r) -> {
            // Each handler replaces wizard.sources with a new immutable one-element list instead
            // of editing the old list.
            wizard.sources = Collections.singletonList(wizard.exportSettings.collectionSource);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        });
        entireCollection.setEnabled(wizard.exportSettings.includeSchema);

        RadioOption currentQuery = new RadioOption(radioGroup, "Current Query",
            "Export the current query.\n" +
                "Querybench will execute the query again before exporting. You can continue working with the query results after the export.");
        currentQuery.onSelect((r) -> {
            wizard.sources = Collections.singletonList(wizard.exportSettings.namespaceSource);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        });
        currentQuery.setEnabled(wizard.exportSettings.includeData);

        RadioOption currentQueryResult = new RadioOption(radioGroup, "Current Query Result",
            "Export the current query result. Querybench will export the current page of documents and the remaining documents in the cursor.\n" +
                "Note that this will exhaust the cursor, meaning you will have to execute the query again if you wish to page through more documents.\n" +
                "Exporting the current query result cannot be saved as a task.");
        currentQueryResult.onSelect((r) -> {
            wizard.sources = Collections.singletonList(wizard.exportSettings.documentSource);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        });
        currentQueryResult.setEnabled(wizard.exportSettings.flat);

        RadioOption selectedDocuments = new RadioOption(radioGroup, "Selected Documents",
            "Export the currently selected document(s).\n" +
                "Exporting selected document(s) cannot be saved as a task.");
        selectedDocuments.onSelect((r) -> {
            wizard.sources = Collections.singletonList(wizard.exportSettings.selection);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        });
        selectedDocuments.setEnabled(wizard.exportSettings.nested);

        // Default preference: current query, then current query result, otherwise entire
        // collection. Selected documents are never preselected, and the fallback branch does not
        // consult includeSchema.
        if (wizard.exportSettings.includeData) {
            // The preselection writes the same values as the matching handler, so the settings
            // already hold a source if the user never clicks an option.
            currentQuery.setSelection(true);
            wizard.sources = Collections.singletonList(wizard.exportSettings.namespaceSource);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        } else if (wizard.exportSettings.flat) {
            // For example, with includeData false and flat true, the current query result is
            // preselected and its documentSource becomes the only source.
            currentQueryResult.setSelection(true);
            wizard.sources = Collections.singletonList(wizard.exportSettings.documentSource);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        } else {
            entireCollection.setSelection(true);
            wizard.sources = Collections.singletonList(wizard.exportSettings.collectionSource);
            wizard.singleSource = true;
            getWizard().getContainer().updateButtons();
        }
    }

    @Override
    public boolean isPageComplete() {
        // Every branch of createContent stores a one-element list, so the page counts as complete
        // from the moment it is built.
        return wizard.sources != null && !wizard.sources.isEmpty();
    }
}
