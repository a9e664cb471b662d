/*
 * Handler for the Copy Selected Documents menu item of StaticDocumentsView; it calls the same
 * copyDocuments method as the Copy Document handler.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopySelectedDocumentsListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopySelectedDocumentsListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyDocuments();
    }
}
