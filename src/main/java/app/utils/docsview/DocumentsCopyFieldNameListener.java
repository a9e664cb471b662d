/*
 * Handler for the Copy Field Name menu item of StaticDocumentsView, passing FIELD_NAME mode to the
 * view's copyToClipboard each time the item is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopyFieldNameListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopyFieldNameListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.FIELD_NAME);
    }
}
