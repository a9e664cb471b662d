/*
 * Calls refreshResults on the composite when its given tab item becomes the selected one.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
    final CTabItem tabItem;
    final AggregationComposite composite;

    TabSelectionListener(AggregationComposite composite, CTabItem tabItem) {
        this.composite = composite;
        this.tabItem = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tabItem == e.item) {
            // The refresh happens only while resultsOutdated is false; another tab, or the flag
            // being set, leaves results as they are.
            if (!composite.resultsOutdated) {
                composite.refreshResults();
            }
        }
    }
}
