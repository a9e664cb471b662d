/*
 * When an output control gains focus, records the stages area as the owning editor's focus area.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class OutputFocusListener extends FocusAdapter{
    final OptionsTab tab;
    
    OutputFocusListener(OptionsTab tab){
        this.tab = tab;
    }
    @Override
    public void focusGained(FocusEvent e) {
        tab.editor.focusArea = FocusArea.STAGES;
    }   
}
