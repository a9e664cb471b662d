package t3.utils.collectionview;

import java.util.Collections;
import java.util.List;

import t3.dataman.history.HistoryItem;

class HistoryLoadListener implements QueryViewListener {

    final CollectionViewQueryPanel panel;
    final CollectionViewQueryPanel returnTo;
    final QueryHistoryView model;

    HistoryLoadListener(
            QueryHistoryView queryHistoryView,
            CollectionViewQueryPanel panel,
            CollectionViewQueryPanel returnTo) {
        this.model = queryHistoryView;
        this.panel = panel;
        this.returnTo = returnTo;
    }

    //Copy query to input box
    public void useQuery(HistoryItem item) {
        returnTo.applyQuery(item);
    }

    /**
     * Retrieves the query history matching the query string, in reverse order,
     * and passes it to the view for display.
     */
    @Override
    public void onQueryChanged() {
        String queryString = model.getQueryString();
        // The query string is read before the work is queued. Collections.reverse mutates the list
        // returned by findMatching, so that list must be modifiable.
        model.worker.submit(() -> {
            List views = CollectionViewQueryPanel.queryHistory.search(queryString);
            Collections.reverse(views);
            model.showResults(views);
        });
    }

    @Override
    public void onItemChosen(Object item) {
        useQuery((HistoryItem)item);
    }

}
