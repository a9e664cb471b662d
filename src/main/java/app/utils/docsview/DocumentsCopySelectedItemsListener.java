/*
 * Handler for the Copy Selected Items menu item of StaticDocumentsView; it passes FIELD mode, the
 * same mode the Copy Field item passes, to copyToClipboard.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopySelectedItemsListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopySelectedItemsListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.FIELD);
    }
}
