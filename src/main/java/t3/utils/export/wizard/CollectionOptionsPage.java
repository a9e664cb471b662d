/*
 * Target-collection page in the source export wizard. Back always leads to the wizard's format
 * page, and there is never a next page, so this page ends the flow.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.TargetCollectionPage;

class CollectionOptionsPage extends TargetCollectionPage {
    final SourceExportWizard wizard4;

    CollectionOptionsPage(SourceExportWizard wizard4, ExportSettings settings) {
        super(settings);
        this.wizard4 = wizard4;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Read on each call, so it returns whatever page the wizard holds in formatPage at that
        // time.
        return wizard4.formatPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null; // this is the end of the wizard
    }
}
