/*
 * Timer task that asks the editor to refresh its status on each run, and cancels its whole timer
 * once the editor is disposed.
 */
package t3.dataman.sqlexport.ui;

import java.util.Timer;
import java.util.TimerTask;

class PollingTask extends TimerTask {

    final ExportEditor editor;
    final Timer timer;

    PollingTask(final ExportEditor editor,
                final Timer timer) {

        this.editor = editor;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (editor.isDisposed()) timer.cancel();
        else editor.refreshStatus();
    }
}
