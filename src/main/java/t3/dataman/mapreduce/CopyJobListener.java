/*
 * A button listener that puts the editor's script text on the clipboard. Any exception from
 * reading the script or from copying is passed to the tab's script error display, so it does not
 * escape the event handler.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

/**
 * Copies the script of the job to the clipboard.
 */
class CopyJobListener extends SelectionAdapter {
    final MapReduceTab tab;

    CopyJobListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            ClipboardUtil.copyText(tab.getScriptText());
        }
        catch (Exception error) {
            tab.showScriptError("Failed to copy the map-reduce job", error);
        }
    }
}
