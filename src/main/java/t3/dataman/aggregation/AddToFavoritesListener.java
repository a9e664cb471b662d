/*
 * Selection handler that tells the AggregationComposite passed to its constructor to save its view
 * each time the widget it is attached to is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


final class AddToFavoritesListener extends SelectionAdapter {

    final AggregationComposite controller;


    AddToFavoritesListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Creates or updates the view of the controller.
        controller.saveView();
    }
}
