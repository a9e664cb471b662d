package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * Focus on the result tabs moves the editor's focus area to the results.
 */
class ResultsFocusListener extends FocusAdapter {
    final MapReduceTab tab;

    ResultsFocusListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.focusArea = FocusArea.RESULTS_TAB;
    }
}
