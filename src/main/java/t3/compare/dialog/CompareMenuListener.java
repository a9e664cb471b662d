package t3.compare.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/**
 * Builds the context menu of a fields table each time it opens: Add, and Remove for a selection.
 * This one serves the compare fields table; the match and ignored fields tables extend it.
 */
class CompareMenuListener extends MenuAdapter {
    final Menu menu;
    final Table table;
    final Runnable add;
    final Runnable remove;

    CompareMenuListener(CompareDialog dialog, Menu menu) {
        this(menu, dialog.compareTable, dialog::addCompareField, dialog::removeCompareFields);
    }

    CompareMenuListener(Menu menu, Table table, Runnable add, Runnable remove) {
        this.menu = menu;
        this.table = table;
        this.add = add;
        this.remove = remove;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        if (!table.isEnabled()) {
            return;
        }
        MenuItem addItem = new MenuItem(menu, SWT.PUSH);
        addItem.setText("Add");
        addItem.addListener(SWT.Selection, event -> add.run());
        MenuItem removeItem = new MenuItem(menu, SWT.PUSH);
        removeItem.setText("Remove");
        removeItem.setEnabled(table.getSelectionCount() > 0);
        removeItem.addListener(SWT.Selection, event -> remove.run());
    }
}
