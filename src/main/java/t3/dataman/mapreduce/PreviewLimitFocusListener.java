/*
 * When the preview limit field gains focus, sets the owning editor's focus area to the stages
 * area.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class PreviewLimitFocusListener extends FocusAdapter{
    final OptionsTab tab;
        
    PreviewLimitFocusListener(OptionsTab tab){
        this.tab = tab;
    }
    @Override
    public void focusGained(FocusEvent e) {
        tab.editor.focusArea = FocusArea.STAGES;
    }
}
