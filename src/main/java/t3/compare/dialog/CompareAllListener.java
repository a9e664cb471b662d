/*
 * Handles the "compare all fields" radio button by hiding both the compare-fields panel and the
 * ignored-fields panel and then laying out the container again.
 */
package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.SWT;

import t3.utils.widgets.GridDataBuilder;

/**
 * "Compare all fields": hides the panels of the compare fields and of the ignored fields.
 */
class CompareAllListener extends SelectionAdapter {
    final CompareDialog dialog;
    final Composite container;
    final Composite specificFields;
    final Composite ignoredFieldsPanel;

    CompareAllListener(CompareDialog dialog, Composite specificFields, Composite ignoredFieldsPanel, Composite container) {
        this.dialog = dialog;
        this.container = container;
        this.specificFields = specificFields;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT sends a selection event both to the radio button being cleared and to the one being
        // chosen, so only the newly chosen button acts.
        if (!((Button) e.widget).getSelection()) {
            return;
        }
        for (Composite panel : new Composite[] {specificFields, ignoredFieldsPanel}) {
            // Each panel gets new layout data with a zero size hint as well as being hidden, so it
            // does not keep its earlier size in the layout.
            panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, 128).grab(false, false).hint(0, 0).create());
            panel.setVisible(false);
        }
        // Laying out all descendants again applies the new layout data.
        container.layout(true, true);
    }
}
