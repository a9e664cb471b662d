/*
 * Searchable list over query history entries: each row shows an entry's first line and the detail
 * pane its full text, while HistoryListener runs searches and applies chosen entries.
 */
package t3.dataman.aggregation;

import t3.dataman.history.HistoryItem;
import t3.utils.concurrent.TaskExecutor;
import t3.utils.collectionview.AbstractQueryListView;

class QueryHistoryDialog extends AbstractQueryListView {
    /**
     * Each dialog gets its own executor, on which HistoryListener runs searches.
     */
    TaskExecutor executor = new TaskExecutor();
    final AggregationComposite composite;

    QueryHistoryDialog(AggregationComposite composite, AggregationComposite target, String initialQuery) {
        this.composite = composite;
        setQueryString(initialQuery);
        addListener(new HistoryListener(this, composite, target));
    }

    @Override
    public String getDialogTitle() {
        return "Search Query History:";
    }

    @Override
    public void refresh() {
        // Nothing to refresh.
    }


    public String formatQuery(HistoryItem item) {
        return item.toString();
    }

    public String firstLine(HistoryItem item) {
        // Only an index above 0 cuts: "a\nb" gives "a", while text with no newline, or starting
        // with one, is returned whole.
        int index = item.toString().indexOf("\n");
        String line = item.toString();
        if (index > 0) {
            line = line.substring(0, index);
        }

        return line;
    }

    @Override
    public String getDetailText(Object query) {
        return formatQuery((HistoryItem)query);
    }

    @Override
    public String getItemText(Object query) {
        return firstLine((HistoryItem)query);
    }
}
