package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.ui.AppContext;

final class AddToFavoritesListener extends SelectionAdapter {

    final AggregationComposite controller;


    AddToFavoritesListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Adds the whole controller as a favorite through the shared AppContext instance.
        AppContext.getInstance().addFavorite(controller);
    }
}
