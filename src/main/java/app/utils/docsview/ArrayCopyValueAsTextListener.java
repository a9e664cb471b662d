/*
 * Handler for the Copy Value As Text menu item of StaticArrayView, which asks the view's
 * copyToClipboard for VALUE_AS_TEXT output on each selection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyValueAsTextListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopyValueAsTextListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.VALUE_AS_TEXT);
    }
}
