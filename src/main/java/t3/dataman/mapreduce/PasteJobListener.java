package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

/**
 * Replaces the job of the editor with the map-reduce job script on the clipboard.
 */
class PasteJobListener extends SelectionAdapter {
    final MapReduceTab tab;

    PasteJobListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            if (tab.loadState(null, ClipboardUtil.getText())) {
                tab.setDirty(true);
            }
        }
        catch (Exception error) {
            tab.showScriptError("Failed to paste the map-reduce job", error);
        }
    }
}
