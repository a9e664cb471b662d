package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Selecting a stage tab updates the show input/output buttons and the selected editor.
 */
class StagesSelectionListener extends SelectionAdapter {
    final MapReduceTab tab;

    StagesSelectionListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.focusArea = FocusArea.STAGES;
        tab.refreshState(false);
    }
}
