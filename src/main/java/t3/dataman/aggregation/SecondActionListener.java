/*
 * Selection handler that runs the composite's performSecondAction on every selection, whatever the
 * event carries.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondActionListener extends SelectionAdapter {
    final AggregationComposite composite;

    SecondActionListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.performSecondAction();
    }
}
