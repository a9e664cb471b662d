/*
 * Asks for a target file with a save dialog filtered to .js first, then hands the path to
 * SaveFileListener.save, which writes the script and adopts the path.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the job script to a file that the user picks.
 */
class SaveFileAsListener extends SelectionAdapter {
    final MapReduceTab tab;

    SaveFileAsListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        saveAs(tab);
    }

    static void saveAs(MapReduceTab tab) {
        FileDialog dialog = new FileDialog(tab.getShell(), SWT.SAVE);
        dialog.setText("Save Map-Reduce");
        dialog.setFilterExtensions(new String[] {"*.js", "*.*"});
        // The dialog asks for confirmation before replacing an existing file.
        dialog.setOverwrite(true);
        String path = dialog.open();
        // Cancelling returns null, and then nothing is written.
        if (path != null) {
            SaveFileListener.save(tab, path);
        }
    }
}
