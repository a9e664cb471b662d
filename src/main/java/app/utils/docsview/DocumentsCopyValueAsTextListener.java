/*
 * Handler for the Copy Value As Text menu item of StaticDocumentsView, which requests
 * VALUE_AS_TEXT output from the view's copyToClipboard on each selection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentsCopyValueAsTextListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    DocumentsCopyValueAsTextListener(StaticDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.VALUE_AS_TEXT);
    }
}
