/*
 * On selection it first sets the owning query panel's active tab to the top-level tab, and only
 * then calls readOneDocument.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabType;

class ShowSummaryListener extends SelectionAdapter {

	final CollectionViewQueryPanel owner;
    ShowSummaryListener(CollectionViewQueryPanel owner) {
    	this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.activeTab = TabType.TOP_LEVEL_TAB;
        owner.readOneDocument();
    }
}
