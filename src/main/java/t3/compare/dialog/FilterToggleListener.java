package t3.compare.dialog;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.l.editor.SourceEditor;

/**
 * Switches the filter tab between one filter for both sides and one per side. The text moves
 * along: the shared editor takes the source's text, and the source editor takes the shared one.
 * The projection tab extends it.
 */
class FilterToggleListener extends SelectionAdapter {
    final Button sameCheck;
    final SourceEditor sharedEditor;
    final SourceEditor sourceEditor;
    final StackLayout stackLayout;
    final Composite single;
    final Composite separate;
    final Composite editors;

    FilterToggleListener(CompareDialog dialog, StackLayout stackLayout, Composite single, Composite separate, Composite editors) {
        this(dialog.sameFilterCheck, dialog.filterEditor, dialog.sourceFilterEditor, stackLayout, single, separate, editors);
    }

    FilterToggleListener(Button sameCheck, SourceEditor sharedEditor, SourceEditor sourceEditor, StackLayout stackLayout,
            Composite single, Composite separate, Composite editors) {
        this.sameCheck = sameCheck;
        this.sharedEditor = sharedEditor;
        this.sourceEditor = sourceEditor;
        this.stackLayout = stackLayout;
        this.single = single;
        this.separate = separate;
        this.editors = editors;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (sameCheck.getSelection()) {
            sharedEditor.setText(sourceEditor.getText());
            stackLayout.topControl = single;
        } else {
            sourceEditor.setText(sharedEditor.getText());
            stackLayout.topControl = separate;
        }
        editors.layout();
    }
}
