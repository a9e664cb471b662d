/*
 * Menu listener that, each time the menu opens, appends a line-comment action wired to the stage
 * tab's commentSelection. After it come the stage actions that AggregationStageTab.fillContextMenu
 * supplies for the tab's builder and stage entry.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;

/** Adds the comment item and stage actions to the editor menu when shown */
class CommentMenuListener extends MenuAdapter {

    final Menu menu;
    final AggregationStageTab parent;

    CommentMenuListener(AggregationStageTab parent, Menu menu) {
        this.parent = parent;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {

        MenuItem menuItemLineComment = null;

        // A leading separator is added only when the menu already has items, so an empty menu does
        // not start with one.
        if (menu.getItems().length > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        menuItemLineComment = new ActionMenuItem(menu, SWT.PUSH);
        menuItemLineComment.setText("Co&mment With Line Comment");
        ((ActionMenuItem) menuItemLineComment).applyDefaults();
        ((ActionMenuItem) menuItemLineComment).setShortcut(SWT.MOD1 + 47, true);
        menuItemLineComment.addSelectionListener(new CommentSelectionListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        AggregationStageTab.fillContextMenu(menu, parent.aggregationBuilder, parent.stageEntry);
    }
}
