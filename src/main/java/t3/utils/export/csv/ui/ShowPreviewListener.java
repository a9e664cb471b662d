/*
 * Toolbar button handler in the preview area's bar that calls the owning tab's showPreview on
 * selection.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPreviewListener extends SelectionAdapter {

    final ExportUnitTab tab;

    ShowPreviewListener(ExportUnitTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showPreview();
    }
}
