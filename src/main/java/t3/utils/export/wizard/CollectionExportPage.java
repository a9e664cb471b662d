package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.TargetCollectionPage;

/**
 * Export to collection source data
 */
class CollectionExportPage extends TargetCollectionPage {
    final ExportWizard owner;

    CollectionExportPage(ExportWizard owner, ExportSettings settings) {
        super(settings);
        this.owner = owner;
    }

    /**
     * Back always leads to the format page. This wizard ends here.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return owner.formatPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null; // we are at the end of the list
    }
}
