package t3.compare.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds the context menu of the match fields table each time it opens: Add, and Remove for a
 * selection.
 */
class MatchMenuListener extends MenuAdapter {
    final CompareDialog dialog;
    final Menu menu;

    MatchMenuListener(CompareDialog dialog, Menu menu) {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        if (!dialog.matchTable.isEnabled()) {
            return;
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add");
        add.addListener(SWT.Selection, event -> dialog.addMatchField());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove");
        remove.setEnabled(dialog.matchTable.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, event -> dialog.removeMatchFields());
    }
}
