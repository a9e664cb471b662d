/*
 * Terminal CSV field-selection page for ExportWizard: it offers no next page, so the wizard
 * finishes here, and Back returns to that wizard's format page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CsvFieldsPage;

class CsvFieldsEndPage extends CsvFieldsPage {

    final ExportWizard exportWizard;

    CsvFieldsEndPage(ExportWizard exportWizard, ExportSettings settings) {
        super(settings);
        this.exportWizard = exportWizard;

    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return exportWizard.formatPage;
    }

}
