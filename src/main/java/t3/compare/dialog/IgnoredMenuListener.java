package t3.compare.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds the context menu of the ignored fields table each time it opens: Add, and Remove for a
 * selection.
 */
class IgnoredMenuListener extends MenuAdapter {
    final CompareDialog dialog;
    final Menu menu;

    IgnoredMenuListener(CompareDialog dialog, Menu menu) {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        if (!dialog.ignoredTable.isEnabled()) {
            return;
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add");
        add.addListener(SWT.Selection, event -> dialog.addIgnoredField());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove");
        remove.setEnabled(dialog.ignoredTable.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, event -> dialog.removeIgnoredFields());
    }
}
