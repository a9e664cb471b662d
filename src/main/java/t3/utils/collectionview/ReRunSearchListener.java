/*
 * On selection it sets the owning query panel's active tab to the top-level tab, then calls
 * searchFrom with the panel's search field and 0.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabType;

class ReRunSearchListener extends SelectionAdapter {

	final CollectionViewQueryPanel owner;
    ReRunSearchListener(CollectionViewQueryPanel panel) {
    	owner = panel;
    }
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.activeTab = TabType.TOP_LEVEL_TAB;
        owner.searchFrom(owner.searchField, 0);
    }
}
