package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * Focus on the enable checkbox of a stage tab marks the editor's stages area as focused.
 */
class EnableCheckboxFocusListener extends FocusAdapter {
    final AbstractJobTab tab;

    EnableCheckboxFocusListener(AbstractJobTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.editor.focusArea = FocusArea.STAGES;
    }
}
