/*
 * Full export wizard that starts from choosing a source and then moves through source-specific
 * pages to a format page and a format-specific options page. Each page subclass overrides
 * getNextPage or getPreviousPage and reads the package-private page fields here to decide where to
 * go. canFinish picks the page whose completeness decides finishing from the chosen format.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.wizard.page.AggregateQueryPage;
import t3.utils.export.wizard.page.ClipboardErrorPage;
import t3.utils.export.wizard.page.ClipboardLoadingPage;
import t3.utils.export.wizard.page.ConnectionTreePage;
import t3.utils.export.wizard.page.CsvFieldsPage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.ExportSourcePage;
import t3.utils.export.wizard.page.FindQueryPage;
import t3.utils.export.wizard.page.SqlFieldsPage;
import t3.utils.export.wizard.page.TargetCollectionPage;

public class ExportWizard extends ExportWizardBase {

    private ExportSourcePage sourcePage;
    private ClipboardErrorPage connectionPage;
    /**
     * The page fields are package-private so the navigation page subclasses can return them from
     * their getNextPage and getPreviousPage overrides.
     */
    ClipboardLoadingPage parsePage;
    AggregateQueryPage jsonPage;
    FindQueryPage mongoDumpPage;
    ConnectionTreePage treeItemPage;
    ExportFormatPage formatPage;
    TargetCollectionPage collectionPage;
    CsvFieldsPage csvPage;
    SqlFieldsPage sqlPage;

    @Override
    public void addPages() {
        // Pages navigate through these fields, so every field must be assigned here before any
        // page asks for its next or previous page.
        this.sourcePage = new ConnectionSourcePage(this, settings);
        addWizardPage(sourcePage);
        this.connectionPage = new ClipboardErrorWizardPage(this);
        addWizardPage(connectionPage);
        this.parsePage = new ClipboardLoadingWizardPage(this, settings);
        addWizardPage(parsePage);
        this.jsonPage = new AggregateQueryNavPage(this, settings);
        addWizardPage(jsonPage);
        this.mongoDumpPage = new FindQueryNavPage(this, settings);
        addWizardPage(mongoDumpPage);
        this.treeItemPage = new ConnectionTreeNavPage(this, settings);
        addWizardPage(treeItemPage);
        this.formatPage = new FormatSourceNavPage(this, settings);
        addWizardPage(formatPage);
        this.csvPage = new CsvFieldsEndPage(this, settings);
        addWizardPage(csvPage);
        this.sqlPage = new SqlNavPage(this, settings);
        addWizardPage(sqlPage);
        this.collectionPage = new CollectionExportPage(this, settings);
        addWizardPage(collectionPage);
    }

    @Override
    public boolean canFinish() {
        // JSON, MONGODUMP and any other format fall to the default case, where the format page
        // alone decides whether the wizard can finish.
        switch (settings.format) {
            case CSV: return csvPage.isPageComplete();
            case COLLECTION: return collectionPage.isPageComplete();
            case SQL: return sqlPage.isPageComplete();
            default: return formatPage.isPageComplete();
        }
    }

    /**
     * Returns the settings list itself, so callers see later changes and their own changes reach
     * the settings.
     */
    public List getSources() {
        return settings.sources;
    }
}
