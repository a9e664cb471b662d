/*
 * When a tab's source editor gains focus, asks the owning map-reduce editor to refresh the
 * application window.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter{
    final AbstractJobTab tab;
    
    TabFocusListener(AbstractJobTab tab){
        this.tab = tab;
    }  
    
    @Override
    public void focusGained(FocusEvent e) {
        tab.editor.refreshAppWindow();
    }
}
