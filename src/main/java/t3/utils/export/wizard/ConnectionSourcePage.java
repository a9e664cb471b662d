/*
 * First page of the export wizard, where the source is chosen. It has no previous page. Its next
 * page depends on the source type in settings: the tree-item page for connection tree items, the
 * parse page for any other type.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.options.ExportSourceType;
import t3.utils.export.wizard.page.ExportSourcePage;

class ConnectionSourcePage extends ExportSourcePage {
    final ExportWizard owner;

    ConnectionSourcePage(ExportWizard owner, ExportSettings settings) {
        super(settings);
        this.owner = owner;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public boolean prepareNextPage() {
        // the parse page needs its input parsed before it is shown
        if (getNextPage().equals(owner.parsePage)) {
            // getNextPage reads settings.sourceType, so the source type must be set before this
            // runs for the parse to happen.
            owner.parsePage.parse();
        }
        // Whether the wizard may move on is left to the base page's result.
        boolean canFlipToNext = super.prepareNextPage();
        return canFlipToNext;
    }

    @Override
    public IWizardPage getNextPage() {
        // Only CONNECTION_TREE_ITEM goes to the tree page; every other source type goes to the
        // parse page.
        if (owner.settings.sourceType.equals(ExportSourceType.CONNECTION_TREE_ITEM)) {
            return owner.treeItemPage;
        } else {
            return owner.parsePage;
        }
    }
}
