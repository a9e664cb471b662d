/*
 * Forwards each results list the model publishes to the preview dialog's refreshRows, which
 * rewrites the given table and resets its selection to the first row.
 */
package t3.utils.collectionview;

import java.util.List;

import org.eclipse.swt.widgets.Table;

class ResultsListener implements QueryViewListener {

    final QueryPreviewDialog owner;
    final Table table;

    ResultsListener(QueryPreviewDialog owner, Table table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void onResults(List results) {
        owner.refreshRows(results, table);
    }
}
