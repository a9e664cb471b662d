/*
 * SQL fields page whose Back leads to its owner's formatPage; it has no next page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.SqlFieldsPage;

class SqlFormatPage extends SqlFieldsPage {
    final ExportWizard2 owner;

    SqlFormatPage(ExportWizard2 owner, ExportSettings settings) {
        super(settings);
        this.owner = owner;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Read on each call from the owner's field.
        return owner.formatPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null; // this is end
    }
}
