/*
 * Menu listener that, each time the menu is about to show, enables or disables two menu items
 * depending on whether the aggregation composite has a stage selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionMenuItem;

class MenuEnablerListener extends MenuAdapter {
    final ActionMenuItem enableItem;
    final ActionMenuItem detailItem;
    final AggregationComposite host;

    MenuEnablerListener(AggregationComposite host, ActionMenuItem enableItem, ActionMenuItem detailItem) {
        this.host = host;
        this.enableItem = enableItem;
        this.detailItem = detailItem;
    }

    @Override
    public void menuShown(MenuEvent event) {
        StageEntry selectedStage = host.getSelectedStage();
        // Checked on every showing, so both items always match the current selection; with no
        // stage selected neither can be chosen.
        enableItem.setEnabled(selectedStage != null);
        detailItem.setEnabled(selectedStage != null);
    }
}
