/*
 * Listener that, when its widget is selected, hands the aggregation composite to the application
 * context's save-as operation.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.AppContext;

class ConfigureSelectionListener extends SelectionAdapter {
    final AggregationComposite host;

    ConfigureSelectionListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The event itself is ignored; only the composite is passed on.
        AppContext.getInstance().saveAggregateQueryAs(host);
    }
}
