/*
 * SQL options page of the source export wizard. Back leads to the format page, and there is no
 * next page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.SqlFieldsPage;

class SqlOptionsPage extends SqlFieldsPage {
    final SourceExportWizard wizard5;

    SqlOptionsPage(SourceExportWizard wizard5, ExportSettings settings) {
        super(settings);
        this.wizard5 = wizard5;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Read on each call, so it follows the wizard's current formatPage field.
        return wizard5.formatPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null; // this is the end of the wizard
    }
}
