/*
 * Handler for the Export Documents menu item of StaticDocumentsView; selecting it runs the view's
 * exportDocuments, which opens the export dialog.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsExportListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsExportListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.exportDocuments();
    }
}
