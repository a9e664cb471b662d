package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the job script to the file of the editor; an editor without a file asks for one.
 */
class SaveFileListener extends SelectionAdapter {
    final MapReduceTab tab;

    SaveFileListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        save(tab);
    }

    static void save(MapReduceTab tab) {
        if (tab.getScriptPath() == null) {
            SaveFileAsListener.saveAs(tab);
        }
        else {
            save(tab, tab.getScriptPath());
        }
    }

    /**
     * Writes the job script to path, which becomes the file of the editor.
     */
    static void save(MapReduceTab tab, String path) {
        try {
            if (tab.saveFile(path, tab.getScriptText())) {
                tab.setScriptPath(path);
                tab.setModified(true);
                tab.setDirty(false);
            }
        }
        catch (Exception error) {
            tab.showScriptError("Unable to save the map-reduce job to " + path, error);
        }
    }
}
