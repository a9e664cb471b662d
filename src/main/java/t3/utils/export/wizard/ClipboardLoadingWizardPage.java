/*
 * Chains the clipboard loading page into ExportWizard and picks the following page from the source
 * type in the shared settings; Back leads to the starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.options.ExportSourceType;
import t3.utils.export.wizard.page.ClipboardLoadingPage;

class ClipboardLoadingWizardPage extends ClipboardLoadingPage {

    final ExportWizard exportWizard;

    ClipboardLoadingWizardPage(ExportWizard exportWizard,ExportSettings settings) {
        super(settings);
        this.exportWizard = exportWizard;

    }

    @Override
    public IWizardPage getNextPage() {
        // Aggregate queries continue to jsonPage and find queries to mongoDumpPage; any other
        // source type yields no next page.
        if (wizard.sourceType.equals(ExportSourceType.AGGREGATE_QUERY))
            return exportWizard.jsonPage;
        if (wizard.sourceType.equals(ExportSourceType.FIND_QUERY))
            return exportWizard.mongoDumpPage;
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return exportWizard.getStartingPage();
    }

}
