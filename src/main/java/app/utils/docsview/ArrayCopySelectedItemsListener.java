/*
 * Handler for the Copy Selected Items menu item of StaticArrayView; it passes FIELD mode, the same
 * mode the Copy Field item uses, to copyToClipboard.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopySelectedItemsListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopySelectedItemsListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.FIELD);
    }
}
