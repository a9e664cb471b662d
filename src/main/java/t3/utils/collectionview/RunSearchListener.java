/*
 * On selection it calls copyAsCommand on the owning query panel; it does not call searchFrom.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSearchListener extends SelectionAdapter {

	final CollectionViewQueryPanel owner;
    RunSearchListener(CollectionViewQueryPanel owner) {
    	this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.copyAsCommand();
    }
}
