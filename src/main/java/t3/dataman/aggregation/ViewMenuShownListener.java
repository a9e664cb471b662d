/*
 * Menu listener that relabels a menu item each time the menu opens, according to whether the
 * aggregation composite is creating a new view.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionMenuItem;

class ViewMenuShownListener extends MenuAdapter {
    final ActionMenuItem menuItem;
    final AggregationComposite host;

    ViewMenuShownListener(AggregationComposite host, ActionMenuItem menuItem) {
        this.host = host;
        this.menuItem = menuItem;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Read on every showing, so the label follows the current flag: "Create this view" while
        // creating, "Update this view" otherwise.
        menuItem.setText((host.creatingView ? "Create" : "Update") + " this view");
    }
}
