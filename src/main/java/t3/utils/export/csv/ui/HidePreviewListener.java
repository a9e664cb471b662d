/*
 * Toolbar button handler in the preview header that calls the owning tab's hidePreview on
 * selection.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HidePreviewListener extends SelectionAdapter {

    final ExportUnitTab tab;

    HidePreviewListener(ExportUnitTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.hidePreview();
    }
}
