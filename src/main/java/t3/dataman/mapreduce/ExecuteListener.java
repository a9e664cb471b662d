package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Validates and runs the job of the editor.
 */
class ExecuteListener extends SelectionAdapter {
    final MapReduceTab tab;

    ExecuteListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.runJob();
    }
}
