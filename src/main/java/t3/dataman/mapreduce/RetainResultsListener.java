package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets whether the result tabs of earlier runs are kept when a job runs.
 */
class RetainResultsListener extends SelectionAdapter {
    final MapReduceTab tab;

    RetainResultsListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.retainResults = tab.retainItem.getSelection();
        tab.saveState();
    }
}
