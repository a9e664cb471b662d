package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The enable checkbox of a stage tab sets whether the tab is used in the job.
 */
class EnableCheckboxListener extends SelectionAdapter {
    final AbstractJobTab tab;

    EnableCheckboxListener(AbstractJobTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.setUseInJob(tab.enableCheckbox.getSelection());
        tab.editor.setDirty(true);
        tab.saveState();
    }
}
