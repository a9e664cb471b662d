/*
 * Handler for the Copy Selected Documents menu item of StaticArrayView; it calls the same
 * copyDocuments method as the Copy Document handler.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopySelectedDocumentsListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopySelectedDocumentsListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyDocuments();
    }
}
