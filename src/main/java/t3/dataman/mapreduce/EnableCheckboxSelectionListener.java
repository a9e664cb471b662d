package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Selecting the enable checkbox of a stage tab marks the stages area as focused, the same as
 * gaining focus.
 */
class EnableCheckboxSelectionListener extends SelectionAdapter {
    final AbstractJobTab tab;

    EnableCheckboxSelectionListener(AbstractJobTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.editor.focusArea = FocusArea.STAGES;
    }
}
