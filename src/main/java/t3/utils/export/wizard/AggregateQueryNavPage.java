/*
 * Places the aggregation-query review page in ExportWizard's page order: Next always leads to the
 * wizard's format page and Back always returns to the starting page, whatever query was entered.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.AggregateQueryPage;

class AggregateQueryNavPage extends AggregateQueryPage {

    final ExportWizard exportWizard;

    AggregateQueryNavPage(ExportWizard exportWizard,ExportSettings settings) {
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
