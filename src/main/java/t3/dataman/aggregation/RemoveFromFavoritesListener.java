package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.AppContext;

final class RemoveFromFavoritesListener extends SelectionAdapter {


    final AggregationComposite controller;
    RemoveFromFavoritesListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Saves the controller's aggregate query under a new name through the shared AppContext instance.
        AppContext.getInstance().saveAggregateQueryAs(controller);
    }
}
