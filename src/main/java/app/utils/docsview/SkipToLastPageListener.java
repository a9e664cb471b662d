/*
 * Toolbar handler that moves StaticDocumentsView to its final page, computing that page's start
 * from the navigator's last index and the view's page size.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipToLastPageListener extends SelectionAdapter {
    
    final StaticDocumentsView view;

    SkipToLastPageListener(StaticDocumentsView v) {
        view = v;
    }

    @Override
    public void widgetSelected(SelectionEvent sel) {
        int last = view.pageNavigator.getLastIndex();        
        // start of the last full page, never below zero
        int index = Math.max(0, last - view.pageSize + 1);                
            
        // With last index 95 and pageSize 20 the page starts at 76; with last index 5 the start is
        // clamped to 0.
        view.showPage(index, view.pageSize);
    }
}
