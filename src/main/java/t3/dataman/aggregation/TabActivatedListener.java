/*
 * Runs explainQuery on the composite when its given tab item becomes the selected one.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabActivatedListener extends SelectionAdapter {
    final CTabItem tabItem;
    final AggregationComposite composite;

    TabActivatedListener(AggregationComposite composite, CTabItem tabItem) {
        this.composite = composite;
        this.tabItem = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tabItem == e.item) {
            // Skipped while explainPending is true; selecting any other tab never triggers it.
            if (!composite.explainPending) {
                composite.explainQuery();
            }
        }
    }
}
