/*
 * Update toolbar handler that clears the view's selection and then opens the update dialog,
 * passing false to showUpdateDialog.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateDialogListener extends SelectionAdapter {
    UpdateDialogListener(LiveCollectionView liveCollectionView) {
       this.view = liveCollectionView;
    }

    final LiveCollectionView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
       this.view.clearSelection();
       this.view.showUpdateDialog(false);
    }
}
