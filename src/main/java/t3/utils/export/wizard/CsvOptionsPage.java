/*
 * CSV field selection page in the source export wizard. Back leads to the format page, and there
 * is no next page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CsvFieldsPage;

/**
 * CSV field selector
 */
class CsvOptionsPage extends CsvFieldsPage {
    /**
     * Held to reach the wizard's formatPage for Back navigation.
     */
    final SourceExportWizard wizard3;

    CsvOptionsPage(SourceExportWizard wizard3, ExportSettings settings) {
        super(settings);
        this.wizard3 = wizard3;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Read on each call, so it follows the wizard's current formatPage field.
        return wizard3.formatPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null; // this is the end of the wizard
    }
}
