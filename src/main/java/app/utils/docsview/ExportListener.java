/*
 * Context menu handler, attached only when export is enabled, that starts the LiveCollectionView's
 * document export.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportListener extends SelectionAdapter {
   ExportListener(LiveCollectionView liveCollectionView) {
      this.view = liveCollectionView;
   }

   final LiveCollectionView view;

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.view.exportDocuments();
   }
}
