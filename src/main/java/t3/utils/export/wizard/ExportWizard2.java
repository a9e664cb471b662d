/*
 * Builds a wizard around a source fixed up front: the constructor stores the given export options
 * and marks the shared settings as single-source. addPages registers a source page, the format
 * page and the per-format pages, all sharing one settings object. canFinish asks the page that
 * matches the chosen format.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.wizard.page.CsvFieldsPage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.QueryResultSourcePage;
import t3.utils.export.wizard.page.SqlFieldsPage;
import t3.utils.export.wizard.page.TargetCollectionPage;

/**
 * Wizard for a single given source: after the source page only the output format and its settings are chosen.
 */
public class ExportWizard2 extends ExportWizardBase {

    ExportFormatPage formatPage;

    TargetCollectionPage collectionPage;

    CsvFieldsPage csvPage;

    SqlFieldsPage sqlPage;

    public ExportWizard2(t3.utils.export.options.ExportSettings settings) {
        this.settings.exportSettings = settings;
        this.settings.singleSource = true;
    }

    @Override
    public void addPages() {
        registerPage(new QueryResultSourcePage(settings));

        formatPage = new FormatWizardPage(this, settings);
        registerPage(formatPage);

        csvPage = new CsvFieldsStandalonePage(this, settings);
        registerPage(csvPage);

        collectionPage = new CollectionWizardPage(this, settings);
        registerPage(collectionPage);

        // Reassigning csvPage leaves the field pointing at the CsvFieldsLastPage instance, which
        // FormatWizardPage loads and canFinish checks; the standalone instance stays registered.
        csvPage = new CsvFieldsLastPage(this, settings);
        registerPage(csvPage);

        sqlPage = new SqlFormatPage(this, settings);
        registerPage(sqlPage);
    }

    @Override
    public boolean canFinish() {
        // Example: with format CSV, Finish follows the CSV page's completion; formats without
        // their own page use the format page's state.
        return switch (settings.format) {
            case CSV -> csvPage.isPageComplete();
            case COLLECTION -> collectionPage.isPageComplete();
            case SQL -> sqlPage.isPageComplete();
            default -> formatPage.isPageComplete();
        };
    }

    public List getSources() {
        return settings.sources;
    }

}
