/*
 * Context-menu selection handler for StaticArrayView that passes FIELD_NAME mode to the view's
 * copyToClipboard each time the item is clicked.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyFieldNameListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopyFieldNameListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.FIELD_NAME);
    }
}
