/*
 * When the pipeline tab becomes the selected tab, refreshes the stage tree viewer with labels
 * updated; selecting any other tab does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTabListener extends SelectionAdapter {
    final AggregationComposite composite;

    RefreshTabListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (composite.pipelineTab == e.item) {
            composite.stageListPanel.treeViewer.refresh(true);
        }
    }
}
