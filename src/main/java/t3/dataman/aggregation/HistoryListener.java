/*
 * Connects a QueryHistoryDialog to aggregation views: edits to the search text run a search over
 * the static shared queryHistory on the dialog's executor, and choosing an entry loads its text
 * into the target view as a new unsaved script.
 */
package t3.dataman.aggregation;

import java.util.List;

import t3.dataman.history.HistoryItem;
import app.utils.ScriptSourceException;
import t3.utils.collectionview.QueryViewListener;

class HistoryListener implements QueryViewListener {
    final AggregationComposite owner;
    final AggregationComposite target;
    final QueryHistoryDialog dialog;

    HistoryListener(QueryHistoryDialog dialog, AggregationComposite owner, AggregationComposite target) {
        this.dialog = dialog;
        this.owner = owner;
        this.target = target;
    }

    public void applyHistoryEntry(HistoryItem item) {
        try {
            // A false result from loadScript stops here, leaving the target's saved, modified and
            // file-path state untouched.
            boolean proceed = target.loadScript(null, item.toString());
            if (!proceed) {
                return;
            }
            target.setSavedToFile(false);
            target.setModified(false);
            target.setFilePath(null);
        } catch (Exception e) {
            // Failures are reported through the dialog's composite, with the entry text attached
            // for display.
            dialog.composite.showScriptError(
                    "Failed to use aggregation from history",
                    new ScriptSourceException(e.getMessage(), e.getCause(), item.toString()));
        }
    }

    @Override
    public void onQueryChanged() {
        dialog.executor.submit(() -> {
            String queryString = dialog.getQueryString();
            List result = AggregationComposite.queryHistory.search(queryString);
            dialog.showResults(result);
        });
    }

    @Override
    public void onItemChosen(Object item) {
        applyHistoryEntry((HistoryItem)item);
    }
}
