package t3.compare.dialog;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches the filter tab between one filter for both sides and one per side. The text moves
 * along: the shared editor takes the source's text, and the source editor takes the shared one.
 */
class FilterToggleListener extends SelectionAdapter {
    final CompareDialog dialog;
    final StackLayout stackLayout;
    final Composite single;
    final Composite separate;
    final Composite editors;

    FilterToggleListener(CompareDialog dialog, StackLayout stackLayout, Composite single, Composite separate, Composite editors) {
        this.dialog = dialog;
        this.stackLayout = stackLayout;
        this.single = single;
        this.separate = separate;
        this.editors = editors;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.sameFilterCheck.getSelection()) {
            dialog.filterEditor.setText(dialog.sourceFilterEditor.getText());
            stackLayout.topControl = single;
        } else {
            dialog.sourceFilterEditor.setText(dialog.filterEditor.getText());
            stackLayout.topControl = separate;
        }
        editors.layout();
    }
}
