/*
 * CSV field-selection page for ExportWizard2 that only overrides forward navigation and returns no
 * next page; Back is left to the base page class.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CsvFieldsPage;

class CsvFieldsStandalonePage extends CsvFieldsPage {

    final ExportWizard2 exportWizard;

    CsvFieldsStandalonePage(ExportWizard2 exportWizard,ExportSettings settings) {
        super(settings);
        this.exportWizard = exportWizard;

    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

}
