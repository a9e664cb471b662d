/*
 * Marks the owning map-reduce editor dirty whenever the options tab's non-atomic checkbox is
 * toggled, so the change counts as unsaved.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NonAtomicSelectionListener extends SelectionAdapter{
    final OptionsTab tab;
        
    NonAtomicSelectionListener(OptionsTab tab){
        this.tab = tab;
    }
        
    @Override
    public void widgetSelected(SelectionEvent e){
        tab.editor.setDirty(true);
    }
}
