/*
 * Handler for the Export Documents menu item of StaticArrayView; each selection runs the view's
 * exportDocuments, which opens the export dialog.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayExportDocumentsListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayExportDocumentsListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.exportDocuments();
    }
}
