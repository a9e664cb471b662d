/*
 * Selecting the sharded or non-atomic checkbox sets the editor's focus area to the stages area,
 * just as OutputFocusListener does on focus.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class OutputSelectionListener extends SelectionAdapter{
    final OptionsTab tab;
    
    OutputSelectionListener(OptionsTab tab){
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.editor.focusArea = FocusArea.STAGES;
    }
}
