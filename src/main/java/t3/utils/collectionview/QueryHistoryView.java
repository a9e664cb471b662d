package t3.utils.collectionview;

import t3.dataman.history.HistoryItem;
import t3.utils.common.BackgroundWorker;
import t3.utils.json.format.JsonFormatter;

/**
 * View model for the query history dialog. Every item is cast to Bookmark, so each
 * HistoryItem passed in must be one or the cast fails.
 */
class QueryHistoryView extends AbstractQueryListView {

    BackgroundWorker worker = new BackgroundWorker();
    private JsonFormatter formatter;
    final CollectionViewQueryPanel panel;

    @Override
    public String getDialogTitle() {
        return "Search Query History:";
    }


    public String getQueryText(HistoryItem bm) {
        return ((Bookmark) bm).getQuery();
    }

    @Override
    public void refresh() {
    }

    public QueryHistoryView(CollectionViewQueryPanel panel,
                            CollectionViewQueryPanel returnTo,
                            String queryString,
                            JsonFormatter formatter) {

        this.panel = panel;
        setQueryString(queryString);
        this.formatter = formatter;

        // This listener loads the history and copies a chosen item back into returnTo.
        addListener(new HistoryLoadListener(this, panel, returnTo));
    }

    /**
     * Build a queryString to display in the lower area of the preview dialog
     *
     * @param item the history item to format
     * @return String - the formatted query of the item
     */
    public String formatDetail(HistoryItem item) {
        Bookmark qb = (Bookmark) item;
        return formatter.format(qb.getQuery());
    }

    @Override
    public String getDetailText(Object item) {
        return formatDetail((HistoryItem)item);
    }

    @Override
    public String getItemText(Object item) {
        return getQueryText((HistoryItem)item);
    }

}
