package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * Focus on the stage tabs moves the editor's focus area to the stages.
 */
class StagesFocusListener extends FocusAdapter {
    final MapReduceTab tab;

    StagesFocusListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.focusArea = FocusArea.STAGES;
    }
}
