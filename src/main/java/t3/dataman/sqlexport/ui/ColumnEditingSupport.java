package t3.dataman.sqlexport.ui;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a table cell by choosing one of a fixed list of values in a drop-down. Subclasses give the
 * choices of a row, their texts, the current one and what choosing one does.
 */
public abstract class ColumnEditingSupport extends EditingSupport {

    private Object[] choices = new Object[0];

    private ComboBoxCellEditor cellEditor;

    public ColumnEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract Object[] getChoices(Object element);

    protected abstract void applyChoice(Object element, Object value);

    protected abstract Object getCurrentChoice(Object element);

    /**
     * The text a choice is listed with.
     */
    protected abstract String getChoiceText(Object choice);

    @Override
    protected CellEditor getCellEditor(Object element) {
        choices = getChoices(element);
        String[] texts = Arrays.stream(choices).map(this::getChoiceText).toArray(String[]::new);
        if (cellEditor == null) {
            cellEditor = new ComboBoxCellEditor((Composite) getViewer().getControl(), texts, SWT.READ_ONLY);
        } else {
            cellEditor.setItems(texts);
        }
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        return Math.max(0, Arrays.asList(choices).indexOf(getCurrentChoice(element)));
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        if (index >= 0 && index < choices.length) {
            applyChoice(element, choices[index]);
        }
    }
}
