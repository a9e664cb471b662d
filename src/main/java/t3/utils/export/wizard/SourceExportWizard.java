/*
 * Export wizard for sources chosen before it opens. It skips source selection and begins at the
 * format page. The format page leads to a CSV, collection or SQL options page, each of which leads
 * back to the format page. canFinish follows the chosen format in the same way as the full wizard.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.page.CsvFieldsPage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.SqlFieldsPage;
import t3.utils.export.wizard.page.TargetCollectionPage;

public class SourceExportWizard extends ExportWizardBase {

    ExportFormatPage formatPage;
    CsvFieldsPage csvPage;
    SqlFieldsPage sqlPage;
    TargetCollectionPage collectionPage;

    public SourceExportWizard(List items) {
        super();
        // The caller's list is stored as given, so later changes to it show up in the wizard.
        settings.sources = items;
        // The size check runs first, so an empty list gives false without calling get(0).
        settings.singleSource = items.size() == 1 && ((ExportSource)items.get(0)).isSingleSource();
    }

    @Override
    public void addPages() {
        // Pages reach one another through these fields, so all must be assigned here before
        // navigation starts.
        this.formatPage = new FormatChoicePage(this, settings);
        addWizardPage(formatPage);
        this.csvPage = new CsvOptionsPage(this, settings);
        addWizardPage(csvPage);
        this.collectionPage = new CollectionOptionsPage(this, settings);
        addWizardPage(collectionPage);
        this.sqlPage = new SqlOptionsPage(this, settings);
        addWizardPage(sqlPage);
    }

    @Override
    public boolean canFinish() {
        // Formats without their own options page depend only on the format page being complete.
        switch (settings.format) {
            case CSV: return csvPage.isPageComplete();
            case COLLECTION: return collectionPage.isPageComplete();
            case SQL: return sqlPage.isPageComplete();
            default: return formatPage.isPageComplete();
        }
    }
}
