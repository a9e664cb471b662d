package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the output of the selected stage tab, when that tab can show it.
 */
class ShowOutputListener extends SelectionAdapter {
    final MapReduceTab tab;

    ShowOutputListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Control control = tab.stagesFolder.getSelection() != null ? tab.stagesFolder.getSelection().getControl() : null;
        if (control instanceof ShowInputOutput) {
            ((ShowInputOutput) control).showOutput();
        }
    }
}
