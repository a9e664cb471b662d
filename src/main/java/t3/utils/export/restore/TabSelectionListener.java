/*
 * Listens for selection changes in a tab folder and, only when the folder's current selection is
 * this instance's own tab item (compared by identity), asks the owner's panel to refresh its
 * selection; choosing any other tab does nothing.
 */
package t3.utils.export.restore;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

	final CTabFolder tabFolder;
	final CTabItem tabItem;
	final CountLabelProvider owner;


	TabSelectionListener(CountLabelProvider owner, CTabFolder tabFolder, CTabItem tabItem) {
		this.owner = owner;
		this.tabFolder = tabFolder;
		this.tabItem = tabItem;
	}


	@Override
	public void widgetSelected(SelectionEvent selEvent) {

		// Only react when this listener's own tab becomes selected
		if (this.tabFolder.getSelection() == this.tabItem) {
			owner.panel.refreshSelection();
		}

	}
}
