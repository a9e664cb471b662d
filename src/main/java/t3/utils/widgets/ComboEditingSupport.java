/*
 * Base JFace editing support for a read-only combo cell whose entries come from the subclass's
 * value array. The editor works in indexes: getValue finds the element's current value (from
 * toValue) in getValues and returns its position, and setValue maps the chosen index back into
 * that array before calling setModelValue. getValues must return the same order on every call,
 * because the combo items are built from it only once.
 */
package t3.utils.widgets;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * ComboEditingSupport based on valuesList instead of displayValues, i.e.
 * values.get(index) directly maps to displayValues.get(index).
 * This avoids having to translate values between the enum/whatever-values and the display-strings
 */
public abstract class ComboEditingSupport extends EditingSupport {
    private final ComboBoxCellEditor cellEditor;

    public ComboEditingSupport(ColumnViewer viewer, Composite parent) {
        super(viewer);
        // The items are built during construction, so getValues and toDisplayString run before
        // subclass fields are assigned. Later changes to getValues do not reach the combo.
        this.cellEditor = new ComboBoxCellEditor(parent, getItems(), SWT.READ_ONLY);
    }

    public ComboEditingSupport(TableViewer viewer) {
        this(viewer, viewer.getTable());
    }

    public ComboEditingSupport(TreeViewer viewer) {
        this(viewer, viewer.getTree());
    }

    protected ComboBoxCellEditor getComboEditor(Object element) {
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    protected abstract Object[] getValues();

    protected String toDisplayString(Object value) {
        return value.toString();
    }

    private String[] getItems() {
        var values = getValues();
        // Position i of the result is the display string of getValues()[i]. This one-to-one order
        // is what lets a combo index stand for a value.
        return Arrays.stream(values).map(this::toDisplayString).collect(Collectors.toList()).toArray(new String[values.length]);
    }

    @Override
    protected final void setValue(Object element, Object value) {
        // value is the combo's selected index; for example, index 2 stores getValues()[2] through
        // setModelValue.
        setModelValue(element, getValues()[(Integer) value]);
    }

    protected final Integer getIndex(Object element) {
        // Yields -1 when the element's value is not in the array. The match uses the values'
        // equals.
        return Arrays.asList(getValues()).indexOf(toValue(element));
    }

    protected abstract Object toValue(Object element);

    protected abstract void setModelValue(Object element, Object value);

    @Override
    protected Object getValue(Object element) {
        return getIndex(element);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return getComboEditor(element);
    }

}
