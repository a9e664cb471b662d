/*
 * Context-menu selection handler for StaticArrayView that copies the selected documents by calling
 * the view's copyDocuments on each click.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyDocumentListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopyDocumentListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyDocuments();
    }
}
