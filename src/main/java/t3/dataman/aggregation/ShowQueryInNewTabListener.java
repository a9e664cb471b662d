/*
 * On selection, removes the owner's selected stage. It passes false on the pipeline tab and true
 * on a tab with the stage font. It does nothing when no stage is selected or the tab is neither.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowQueryInNewTabListener extends SelectionAdapter {
	final AggregationComposite owner;

	ShowQueryInNewTabListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StageEntry selectedStage = owner.getSelectedStage();
		if (selectedStage != null) {
			CTabItem selectedTab = owner.tabFolder.getSelection();
			if (owner.isPipelineTab(selectedTab)) {
				owner.removeStage(selectedStage, false);
			} else if (owner.hasStageFont(selectedTab)) {
				owner.removeStage(selectedStage, true);
			}
		}
	}
}
