/*
 * Context-menu selection handler for StaticArrayView that copies the selection to the clipboard in
 * FIELD mode through the view's copyToClipboard.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayCopyFieldListener extends SelectionAdapter {
    
    final StaticArrayView view;

    ArrayCopyFieldListener(StaticArrayView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {
        view.copyToClipboard(FieldDisplayMode.FIELD);
    }
}
