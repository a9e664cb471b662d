/*
 * Selection handler that holds one AggregationComposite; it keeps no state of its own and leaves
 * all saving to AppContext.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.AppContext;

final class SaveFavoriteListener extends SelectionAdapter {

    final AggregationComposite controller;

    SaveFavoriteListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Saves the controller's aggregate query through the shared AppContext instance.
        AppContext.getInstance().saveAggregateQuery(controller);
    }
}
