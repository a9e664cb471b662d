/*
 * Writes a parent-column choice into its join condition the moment the drop-down selection
 * changes, by passing the combo's selected index to the editing support's setValue, which
 * range-checks it and redraws the editor.
 */
package t3.dataman.migration;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentComboListener extends SelectionAdapter {

    final Object value;

    final CCombo combo;

    final ParentColumnEditingSupport editing;

    ParentComboListener(ParentColumnEditingSupport editing, Object value, CCombo combo) {
        this.editing = editing;
        this.value = value;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        editing.setValue(value, combo.getSelectionIndex());
    }
}
