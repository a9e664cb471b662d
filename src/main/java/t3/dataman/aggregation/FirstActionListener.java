/*
 * Selection handler that runs the composite's performFirstAction on every selection, whatever the
 * event carries.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstActionListener extends SelectionAdapter {
    final AggregationComposite composite;

    FirstActionListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.performFirstAction();
    }
}
