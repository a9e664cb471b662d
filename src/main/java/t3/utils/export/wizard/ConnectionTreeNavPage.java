/*
 * Links the connection-tree selection page into ExportWizard: Next always goes to the format page
 * and Back to the starting page, regardless of which tree items are selected.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ConnectionTreePage;

class ConnectionTreeNavPage extends ConnectionTreePage {

    final ExportWizard exportWizard;

    ConnectionTreeNavPage(ExportWizard exportWizard,ExportSettings settings) {
        super(settings);
        this.exportWizard = exportWizard;

    }

    @Override
    public IWizardPage getNextPage() {
        return exportWizard.formatPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return exportWizard.getStartingPage();
    }

}
