/*
 * Edit toolbar handler: after clearing the view's selection, it stops when the view's read-only
 * check for document modification returns true, tells the user to pick a document when the context
 * menu cannot edit, and otherwise calls editDocument.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

class EditDocumentListener extends SelectionAdapter {
    EditDocumentListener(LiveCollectionView liveCollectionView) {
       this.view = liveCollectionView;
    }

    final LiveCollectionView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
       this.view.clearSelection();
       ContextMenu menu = this.view.getContextMenu();
       if (!this.view.checkReadOnly("document modification")) {
          if (!menu.canEditDocument()) {
             DialogUtils.openInformation(this.view.getShell(), "Edit", "Please select the specific document to edit.");
          } else {
             this.view.editDocument();
          }
       }
    }
}
