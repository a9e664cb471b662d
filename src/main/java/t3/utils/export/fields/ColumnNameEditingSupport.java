/*
 * Lets the user rename the SQL column of a ColumnEntry in a table cell, and rejects a name that
 * any row of the owning panel already uses. On a successful change it refreshes that row and
 * passes the panel's current mappings to its change listener.
 */
package t3.utils.export.fields;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextEditingSupport;
import t3.utils.gui.fieldchooser.DialogUtils;

class ColumnNameEditingSupport extends TextEditingSupport {

    final ColumnMappingPanel owner;

    ColumnNameEditingSupport(ColumnMappingPanel owner, TableViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected Object getValue(Object element) {
        return ((ColumnEntry) element).getColumnName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        ColumnEntry entry = (ColumnEntry) element;
        // Re-entering the current name returns here, so the row does not match itself in the
        // duplicate scan and the listener is not fired.
        if (entry.getColumnName().equals(value)) {
            return;
        }
        boolean namePresent=false;
        // The scan compares with equals against every entry, so names differing only in case count
        // as different.
        for (ColumnEntry other : (List<ColumnEntry>) owner.entries) {
            if (other.getColumnName().equals(value)) {
                namePresent=true;
                break;
            }
        }
        if (namePresent) {
            DialogUtils.showMessage(owner.viewer.getTable().getShell(),
                    "Column name already exists", "A column with that name already exists. Please choose a different name.");
        } else {
            entry.setColumnName(value.toString());
            owner.viewer.update(element,null);
            owner.changeListener.accept(owner.getMappings());
        }
    }

    @Override
    protected boolean canEdit(Object element) {
        // Rows whose field name is null or empty cannot be edited.
        return !Strings.isNullOrEmpty(((ColumnEntry)element).getFieldName());
    }

}
