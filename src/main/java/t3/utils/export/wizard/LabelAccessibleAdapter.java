/*
 * Accessibility adapter that reports a fixed name, given at construction, for a control.
 */
package t3.utils.export.wizard;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class LabelAccessibleAdapter extends AccessibleAdapter {
    final ExportDialog owner;
    final String name;
    LabelAccessibleAdapter(ExportDialog owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void getName(AccessibleEvent e) {
        // The same name is returned for every request, whatever child the event targets.
        e.result = this.name;
    }
}
