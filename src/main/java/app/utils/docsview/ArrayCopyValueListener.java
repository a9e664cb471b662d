/*
 * Handler for the Copy Value menu item of StaticArrayView, passing VALUE mode to the view's
 * copyToClipboard whenever the item is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyValueListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopyValueListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.VALUE);
    }
}
