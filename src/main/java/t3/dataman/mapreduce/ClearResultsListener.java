package t3.dataman.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Closes all result tabs of the editor.
 */
class ClearResultsListener extends SelectionAdapter {
    final MapReduceTab tab;

    ClearResultsListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        clearResults(tab);
    }

    /**
     * Disposes every result tab together with the view it shows.
     */
    static void clearResults(MapReduceTab tab) {
        for (CTabItem item : tab.resultsFolder.getItems()) {
            Control view = item.getControl();
            item.dispose();
            if (view != null && !view.isDisposed()) {
                view.dispose();
            }
        }
    }
}
