/*
 * Final page of ExportWizard2 for collection output: it has no next page, so the wizard ends here,
 * and Back returns to the format page where the collection format was chosen.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.TargetCollectionPage;

class CollectionWizardPage extends TargetCollectionPage {

    final ExportWizard2 exportWizard;

    CollectionWizardPage(ExportWizard2 exportWizard, ExportSettings settings) {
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
