package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Selecting a result tab moves the editor's focus area to the results and updates the window.
 */
class ResultsSelectionListener extends SelectionAdapter {
    final MapReduceTab tab;

    ResultsSelectionListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.focusArea = FocusArea.RESULTS_TAB;
        tab.refreshAppWindow();
    }
}
