/*
 * Handles the Remove menu item by calling the dialog's deleteSelected, which removes every
 * selected bookmark and refreshes the table.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveBookmarkListener extends SelectionAdapter {
	
	final TableMenuListener menuListener;
	
	RemoveBookmarkListener(TableMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.dialog.deleteSelected();
    }
}
