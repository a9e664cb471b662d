/*
 * Re-labels a stage row after it expands or collapses, so that text depending on the expanded
 * state is computed again. The update goes through TabFolderUtils.asyncExec, and the null property
 * array asks JFace to refresh every label of that element.
 */
package app.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.TabFolderUtils;

class TreeRefreshListener extends TreeAdapter {

	final PipelineView owner;

	TreeRefreshListener(PipelineView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void treeCollapsed(TreeEvent e) {
		TabFolderUtils.asyncExec(e.item, (Runnable) () -> {
			owner.treeViewer.update(e.item.getData(), (String[]) null);
		});
	}

	@Override
	public void treeExpanded(TreeEvent e) {
		TabFolderUtils.asyncExec(e.item, (Runnable) () -> {
			owner.treeViewer.update(e.item.getData(), (String[]) null);
		});
	}
}
