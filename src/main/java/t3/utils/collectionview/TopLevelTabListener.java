/*
 * On selection it sets the owning query panel's active tab to the top-level tab and then calls
 * saveDefaultQuery on the panel.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabType;

class TopLevelTabListener extends SelectionAdapter {

	final CollectionViewQueryPanel owner;
	TopLevelTabListener(CollectionViewQueryPanel owner) {
		this.owner = owner;
	}
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.activeTab = TabType.TOP_LEVEL_TAB;
        owner.saveDefaultQuery();
    }
}
