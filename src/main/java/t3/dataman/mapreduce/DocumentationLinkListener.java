/*
 * A selection listener that hands the fixed map-reduce manual address to the system's default
 * program each time its widget is selected.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the MongoDB manual page on map-reduce in the browser.
 */
class DocumentationLinkListener extends SelectionAdapter {
    static final String MAP_REDUCE_MANUAL = "https://docs.mongodb.com/manual/core/map-reduce/";

    final MapReduceTab tab;

    DocumentationLinkListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(MAP_REDUCE_MANUAL);
    }
}
