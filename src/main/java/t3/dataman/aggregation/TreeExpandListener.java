/*
 * Refreshes a stage row's labels after it expands or collapses, so the specification column hides
 * or shows its summary.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.TabFolderUtils;

class TreeExpandListener extends TreeAdapter {
    final PipelineFlowPanel owner;

    TreeExpandListener(PipelineFlowPanel owner) {
        this.owner = owner;
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        // Queued through runAsync because SWT sends expand and collapse events before the item's
        // state changes.
        TabFolderUtils.runAsync(e.item,
            () -> owner.treeViewer.update(e.item.getData(), null));
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        TabFolderUtils.runAsync(e.item,
            () -> owner.treeViewer.update(e.item.getData(), null));
    }
}
