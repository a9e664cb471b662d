package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * Focus on the collection field moves the editor's focus area to the top-level tab.
 */
class CollectionFocusListener extends FocusAdapter {
    final MapReduceTab tab;

    CollectionFocusListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.focusArea = FocusArea.TOP_LEVEL_TAB;
        tab.refreshAppWindow();
    }
}
