package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog with the parameters, times and counts of the job of a result view.
 */
class JobParametersListener extends SelectionAdapter {
    final MapReduceResultView view;

    JobParametersListener(MapReduceResultView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (view.job != null) {
            new JobParametersDialog(view.job, view.getShell()).open();
        }
    }
}
