/*
 * Handles the Use Bookmark menu item by calling the dialog's okPressed, which records the first
 * selected bookmark.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseBookmarkListener extends SelectionAdapter {
	
	final TableMenuListener menuListener;
	
	UseBookmarkListener(TableMenuListener owner) {
		menuListener = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		menuListener.dialog.okPressed();
	}
}
