/*
 * When the search control gains focus, it activates the owning query panel and then sets the
 * panel's active tab to the top-level tab.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabType;

class SearchFocusListener extends FocusAdapter {

	final CollectionViewQueryPanel owner;
    SearchFocusListener(CollectionViewQueryPanel owner) {
    	this.owner = owner;
    }
    @Override
    public void focusGained(FocusEvent event) {
        owner.activate();
        owner.activeTab = TabType.TOP_LEVEL_TAB;
    }
}
