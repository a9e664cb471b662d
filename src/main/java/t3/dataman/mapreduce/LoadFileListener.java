/*
 * When clicked, opens a file dialog that offers .js scripts first and then all files, reads the
 * chosen file as UTF-8, normalizes the text and passes it to the editor to rebuild its job. Only
 * when that load succeeds does the editor take the file as its script path and update its flags. A
 * read or load failure is shown as a script error that names the path.
 */
package t3.dataman.mapreduce;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

import app.utils.StringUtils3;

/**
 * Loads a map-reduce job script that the user picks into the editor.
 */
class LoadFileListener extends SelectionAdapter {
    final MapReduceTab tab;

    LoadFileListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(tab.getShell(), SWT.OPEN);
        dialog.setText(MapReduceTab.OPEN_TITLE);
        dialog.setFilterExtensions(new String[] {"*.js", "*.*"});
        String path = dialog.open();
        // A null path means the dialog was cancelled, so the editor is left untouched.
        if (path == null) {
            return;
        }
        try {
            String content = StringUtils3.normalizeContent(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            // If loadState returns false, the editor keeps its earlier path, flags and log.
            if (tab.loadState(path, content)) {
                tab.setScriptPath(path);
                tab.setModified(true);
                tab.setDirty(false);
                tab.logOpenedFile(path);
            }
        }
        catch (Exception error) {
            tab.showScriptError("Unable to load the map-reduce job " + path, error);
        }
    }
}
