/*
 * Format-selection page for ExportWizard2 that chooses the next page from the output format in the
 * shared settings; Back is left to the base page class.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

class FormatWizardPage extends ExportFormatPage {

    final ExportWizard2 exportWizard;

    FormatWizardPage(ExportWizard2 exportWizard, ExportSettings settings) {
        super(settings);
        this.exportWizard = exportWizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Each time the CSV or SQL page is entered it is first refreshed from the current
        // settings; other formats give no next page.
        switch (exportWizard.settings.format) {
            case CSV -> {
                exportWizard.csvPage.loadFields();
                return exportWizard.csvPage;
            }
            case COLLECTION -> {
                return exportWizard.collectionPage;
            }
            case SQL -> {
                exportWizard.sqlPage.rebuildFieldEditor();
                return exportWizard.sqlPage;
            }
        }
        return null;
    }

}
