/*
 * Edits the source-field name of custom rows only and decides the fate of a new custom row once
 * its name is entered. Opening the editor sets the panel's editing flag; setValue then adds the
 * named row to entries or drops it as a duplicate or empty name, notifies the change listener,
 * clears the flag and refreshes the buttons.
 */
package t3.utils.export.fields;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.fieldchooser.DialogUtils;

class FieldNameEditingSupport extends EditingSupport {
    final Composite parentComposite;
    final ColumnMappingPanel owner;

    FieldNameEditingSupport(ColumnMappingPanel exportDialog1, ColumnViewer colViewer, Composite composite) {
        super(colViewer);
        owner = exportDialog1;
        parentComposite = composite;
    }

    @Override
    protected CellEditor getCellEditor(Object o) {
        // Buttons are disabled before the editor appears; setValue or
        // FieldNameEditorListener.cancelEditor enables them again.
        owner.editing = true;
        owner.updateButtonStates();
        TextCellEditor cellEditor = new TextCellEditor(owner.viewer.getTable());
        cellEditor.addListener(new FieldNameEditorListener(this, o));
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object o) {
        if (o instanceof ColumnEntry) {
            ColumnEntry entry = (ColumnEntry) o;
            return entry.isCustom();
        } else
            return false;
    }

    @Override
    protected Object getValue(Object o) {
        if (o instanceof ColumnEntry) {
            ColumnEntry entry = (ColumnEntry) o;
            return entry.getFieldName();
        } else
            return null;
    }

    @Override
    protected void setValue(Object o, Object o1) {

        if (o instanceof ColumnEntry) {
            if (!Strings.isNullOrEmpty((String) o1)) {
                boolean exists = false;
                for (ColumnEntry entry : owner.entries) {
                    if (entry.getFieldName().equals(o1)) {
                        // Finding the edited row itself under that name is no conflict and leaves
                        // it unchanged; a different row with the name shows the message and takes
                        // the edited row out of the table.
                        if (!entry.equals(o)) {
                            DialogUtils.showMessage(parentComposite.getShell(), "A field with that name already exists", "A field with that name already exists.");
                            owner.viewer.remove(o);
                        }
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    ColumnEntry entry2 = (ColumnEntry) o;
                    // A new custom row enters the model here, the first time it gets an accepted
                    // name, so later renames don't add it twice.
                    if (!owner.entries.contains(entry2))
                        owner.entries.add((ColumnEntry) o);
                    ((ColumnEntry) o).setFieldName(o1.toString());
                    owner.viewer.update(o, null);
                    owner.viewer.setChecked(o, true);
                }
            } else {
                owner.viewer.remove(o);
            }
            owner.changeListener.accept(owner.getMappings());
            owner.editing = false;
            owner.updateButtonStates();
        }
    }

}
