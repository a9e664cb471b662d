/*
 * Handler for the Copy Document menu item of StaticDocumentsView; each selection calls the view's
 * copyDocuments with no further arguments.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopyDocumentListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopyDocumentListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyDocuments();
    }
}
