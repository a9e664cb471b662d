/*
 * On selection, moves the owner's selected stage down. It passes false on the pipeline tab and
 * true on a tab with the stage font. It does nothing without a selected stage or on any other tab.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowQueryListener extends SelectionAdapter {
	final AggregationComposite owner;

	ShowQueryListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StageEntry selectedStage = owner.getSelectedStage();
		if (selectedStage != null) {
			CTabItem selectedTab = owner.tabFolder.getSelection();
			if (owner.isPipelineTab(selectedTab)) {
				owner.moveStageDown(selectedStage, false);
			} else if (owner.hasStageFont(selectedTab)) {
				owner.moveStageDown(selectedStage, true);
			}
		}
	}
}
