/*
 * Passes every selection change in the bookmark table to the dialog, which enables the Use button
 * only when exactly one row is selected.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TableSelectionListener2 extends SelectionAdapter {

	final BookmarkManagerDialog dialog;
	
	TableSelectionListener2(BookmarkManagerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		dialog.selectionChanged();
		
	}

}
