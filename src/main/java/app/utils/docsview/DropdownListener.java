/*
 * Toolbar handler for the dropdown item that asks the LiveCollectionView to show its dropdown
 * menu, without clearing the selection first.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropdownListener extends SelectionAdapter {
    DropdownListener(LiveCollectionView liveCollectionView) {
       this.view = liveCollectionView;
    }

    final LiveCollectionView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
       this.view.showDropdownMenu();
    }
}
