/*
 * Handles the "all fields except ignored" radio button and leaves the panel switching to the
 * dialog's showIgnoredFieldsPanel, passing it the container and both panels.
 */
package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * "Compare all fields except specified ignored fields": shows the panel of the ignored fields.
 */
class CompareExceptIgnoredListener extends SelectionAdapter {
    final CompareDialog dialog;
    final Composite container;
    final Composite specificFields;
    final Composite ignoredFieldsPanel;

    CompareExceptIgnoredListener(CompareDialog dialog, Composite container, Composite specificFields, Composite ignoredFieldsPanel) {
        this.dialog = dialog;
        this.container = container;
        this.specificFields = specificFields;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also fire when they are cleared; returning here keeps the panel change to
        // the button that became selected.
        if (!((Button) e.widget).getSelection()) {
            return;
        }
        dialog.showIgnoredFieldsPanel(container, specificFields, ignoredFieldsPanel);
    }
}
