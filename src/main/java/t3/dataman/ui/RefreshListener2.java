/*
 * Reloads the view tab through ViewTab.refresh whenever the attached widget, the Refresh tool item
 * in ViewTab's result toolbar, is selected.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener2 extends SelectionAdapter {
    final ViewTab viewTab;

    RefreshListener2(ViewTab viewTab) {
        this.viewTab = viewTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        viewTab.refresh();
    }
}
