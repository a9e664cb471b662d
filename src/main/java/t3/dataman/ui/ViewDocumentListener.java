/*
 * Handles the View Document button. It refreshes the tab's results and toolbars and marks the tab
 * top-level before checking the selection, so those steps happen even with nothing selected. With
 * no selection it shows a notice and stops; otherwise it opens the selected document.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabPlacement;
import t3.utils.gui.fieldchooser.DialogUtils;

class ViewDocumentListener extends SelectionAdapter {
    final ViewTab viewTab;

    ViewDocumentListener(ViewTab viewTab) {
        this.viewTab = viewTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        viewTab.refreshView2();
        viewTab.placement = TabPlacement.TOP_LEVEL_TAB;
        // Check if any document has been selected:
        if (!viewTab.getDocsView().hasSelection()) {
            DialogUtils.openInformation(viewTab.getShell(), "View",
                    "Please select the specific document to view.");
            return;
        }
        viewTab.viewDocument();
    }

}
