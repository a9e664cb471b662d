/*
 * Handler for the Copy Field menu item of StaticDocumentsView, passing FIELD mode to the view's
 * copyToClipboard each time the item is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopyFieldListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopyFieldListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.FIELD);
    }
}
