/*
 * On a selection in the output action combo, maps the selected index to an OutputMode through
 * outputModes, updates which controls are enabled and saves the tab state.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OutputActionListener extends SelectionAdapter{
    final OptionsTab tab;
        
    OutputActionListener(OptionsTab tab){
        this.tab = tab;
    }
        
    @Override
    public void widgetSelected(SelectionEvent e){
        tab.outputMode = tab.outputModes.get(tab.outputActionCombo.getSelectionIndex());
        tab.updateEnabled();
        tab.saveState();
    }
}
