/*
 * Describes one clickable menu item by label, enabled state, optional accelerator and action, and
 * builds it into an SWT Menu when addTo is called.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;

class ActionMenuEntry
        implements MenuEntry {

    private final String label;
    private final boolean enabled;
    private final Integer accelerator;
    /**
     * Package-visible so ActionSelectionListener can run it when the item is selected.
     */
    final Runnable action;

    public ActionMenuEntry(String label, boolean enabled, Integer accelerator, Runnable action) {
        this.label = label;
        this.enabled = enabled;
        this.accelerator = accelerator;
        this.action = action;
    }

    @Override
    public void addTo(Menu menu) {
        MenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
        menuItem.setText(label);
        menuItem.setEnabled(enabled);
        // A null accelerator leaves the item with no key binding.
        if (accelerator != null) {
            menuItem.setAccelerator(accelerator.intValue());
        }
        menuItem.addSelectionListener(new ActionSelectionListener(this));
    }

}
