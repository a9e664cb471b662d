/*
 * Selection handler that hands its composite to the application-wide AppContext's
 * saveAggregateQueryAs, regardless of the event's details.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.AppContext;

class HideListener extends SelectionAdapter {
    final AggregationComposite composite;

    HideListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppContext.getInstance().saveAggregateQueryAs(composite);
    }
}
