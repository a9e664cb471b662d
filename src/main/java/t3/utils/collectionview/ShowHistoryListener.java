/*
 * On selection it calls pasteQuery on the owning query panel; no history view is opened here.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHistoryListener extends SelectionAdapter {

	final CollectionViewQueryPanel owner;
    ShowHistoryListener(CollectionViewQueryPanel owner) {
    	this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.pasteQuery();
    }
}
