/*
 * Handler for the Copy Value menu item of StaticDocumentsView, passing VALUE mode to the view's
 * copyToClipboard every time the item is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopyValueListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopyValueListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.VALUE);
    }
}
