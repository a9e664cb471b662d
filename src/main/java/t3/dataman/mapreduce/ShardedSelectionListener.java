/*
 * Toggling the sharded output checkbox marks the owning map-reduce editor dirty, so the change
 * counts as unsaved.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShardedSelectionListener extends SelectionAdapter{
    final OptionsTab tab;
        
    ShardedSelectionListener(OptionsTab tab){
        this.tab = tab;
    }
        
    @Override
    public void widgetSelected(SelectionEvent e){
        tab.editor.setDirty(true);
    }
}
