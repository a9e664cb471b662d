/*
 * View toolbar handler: after clearing the view's selection, it asks the context menu whether a
 * document can be viewed, shows an information dialog asking for a specific document if not, and
 * otherwise calls viewDocument.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

class ViewDocumentListener extends SelectionAdapter {
    ViewDocumentListener(LiveCollectionView liveCollectionView) {
       this.view = liveCollectionView;
    }

    final LiveCollectionView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
       this.view.clearSelection();
       if (!this.view.getContextMenu().canViewDocument()) {
          DialogUtils.openInformation(this.view.getShell(), "View", "Please select the specific document to view.");
       } else {
          this.view.viewDocument();
       }
    }
}
