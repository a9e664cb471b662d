/*
 * Wires the clipboard error page into ExportWizard as a dead end: it has no next page, and Back
 * returns to the wizard's starting page so another source can be chosen.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ClipboardErrorPage;

class ClipboardErrorWizardPage extends ClipboardErrorPage {

    final ExportWizard wizard;

    ClipboardErrorWizardPage(ExportWizard wizard) {
        this.wizard = wizard;

    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.getStartingPage();
    }

}
