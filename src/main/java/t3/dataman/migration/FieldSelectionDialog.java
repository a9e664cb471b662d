/*
 * Offers the columns of a FieldSelectionModel in a table, together with a field-type combo and,
 * only when the model allows it, a name field. Selecting a column sets the type to the column's
 * default scalar type. Until the name has been edited, it also sets the name to a unique form of
 * the column name; the first selection keeps the model's preset type instead. OK checks the
 * selection and the name, using ChildNameDialog.checkName against the model's forbidden names, and
 * only then stores the name, the column's key and the type for the getters. After Cancel these
 * stay null.
 */
package t3.dataman.migration;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import db.sqlnosql.SqlUtils;
import t3.sqlnosql.data.Column;
import t3.utils.document.FieldType;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.migration.FieldKey;
import t3.utils.migration.NameUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Picks the SQL column a value is read from and the field type it is converted to, and, when the
 * model allows it, the name of the field. The name follows the chosen column until the user types
 * one.
 */
class FieldSelectionDialog extends BaseDialog {

    private final FieldSelectionModel model;
    private Text nameText;
    /**
     * Set by any typing, and from the start when the model supplies a name. While it is set, a
     * newly chosen column no longer replaces the name.
     */
    private boolean nameEdited;
    private TableViewer columnsViewer;
    private ChoiceCombo<FieldType> typeCombo;

    /**
     * These three results are set only by okPressed, and fieldName stays null as well when the
     * name is not editable.
     */
    private String fieldName;
    private FieldKey selectedColumn;
    private FieldType selectedOptions;

    FieldSelectionDialog(Shell parent, FieldSelectionModel model) {
        super(parent);
        this.model = model;
        setSettingsPrefix("FieldSelectionDialog_");
    }

    void setTitle(String title) {
        setDialogTitle(title);
    }

    String getFieldName() {
        return fieldName;
    }

    FieldKey getSelectedColumn() {
        return selectedColumn;
    }

    FieldType getSelectedOptions() {
        return selectedOptions;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(8, 6).create());

        // Without an editable name, nameText stays null, and onColumnSelected and okPressed skip
        // everything to do with the name.
        if (model.nameEditable) {
            new Label(area, SWT.NONE).setText("Field name:");
            nameText = new Text(area, SWT.BORDER);
            nameText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            if (model.selectedName != null) {
                nameText.setText(model.selectedName);
                nameEdited = true;
            }
            // Every modification counts as an edit, including the dialog's own setText, so
            // onColumnSelected clears the flag after it sets the text.
            nameText.addListener(SWT.Modify, e -> nameEdited = true);
        }

        Label columnLabel = new Label(area, SWT.NONE);
        columnLabel.setText("SQL column:");
        columnLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        columnsViewer = new TableViewer(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        columnsViewer.getTable().setHeaderVisible(true);
        columnsViewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(420, 240).create());
        // The Table cell shows the first part of the key that the model's keyOf gives the column,
        // not a property of the column itself.
        addColumn("Table", 140, c -> model.keyOf.apply(c).getTable());
        addColumn("Column", 160, Column::getColumnName);
        // A column without an SQL type shows an empty cell.
        addColumn("SQL type", 100, c -> c.getSqlType() == null ? "" : c.getSqlType().toString());
        columnsViewer.setContentProvider(ArrayContentProvider.getInstance());
        columnsViewer.setInput(model.columns);
        columnsViewer.addSelectionChangedListener(e -> onColumnSelected(false));

        new Label(area, SWT.NONE).setText("Field type:");
        typeCombo = new ChoiceCombo<>(area, (List<FieldType>) SqlUtils.scalarFieldTypes, FieldType::getDescription);
        typeCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // The model's preset column is looked up by key. If none matches, the first column is
        // selected, so the model needs at least one column or get(0) throws.
        Column initial = findColumn(model.columnType);
        columnsViewer.setSelection(new StructuredSelection(initial == null ? model.columns.get(0) : initial), true);
        // This call comes after any listener call that setSelection triggers, so the model's
        // preset type is the one left selected.
        onColumnSelected(true);
        return area;
    }

    private void addColumn(String title, int width, java.util.function.Function<Column, String> text) {
        TableViewerColumn column = new TableViewerColumn(columnsViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((Column) element);
            }
        });
    }

    /**
     * Matches by FieldKey equality on the key keyOf gives each column. A null key, or a key that
     * matches no column, gives null.
     */
    private Column findColumn(FieldKey key) {
        if (key == null) {
            return null;
        }
        for (Column column : model.columns) {
            if (key.equals(model.keyOf.apply(column))) {
                return column;
            }
        }
        return null;
    }

    private Column selectedColumnOfViewer() {
        return (Column) ((IStructuredSelection) columnsViewer.getSelection()).getFirstElement();
    }

    /**
     * A new column brings its default field type and, until a name is typed, its name; the first
     * call keeps the preset type of the model.
     */
    private void onColumnSelected(boolean initial) {
        Column column = selectedColumnOfViewer();
        if (column == null) {
            return;
        }
        // Only the first call uses the preset type. Every later selection replaces whatever type
        // the user picked with the column's default type.
        if (initial && model.columnOptions != null) {
            typeCombo.setSelectedItem(model.columnOptions);
        } else {
            typeCombo.setSelectedItem(SqlUtils.toFieldType(column, SqlUtils.scalarFieldTypes));
        }
        // For example, a column named CUSTOMER_ID whose name is forbidden gets a unique variant
        // from NameUtils, while a name the user typed is kept as it is.
        if (nameText != null && !nameEdited) {
            nameText.setText(NameUtils.toUniqueName(column.getColumnName(), model.forbiddenNames));
            // The setText above fires the Modify listener, which sets nameEdited; clearing the
            // flag again lets the name keep following the next column choice.
            nameEdited = false;
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        Column column = selectedColumnOfViewer();
        // An empty selection keeps the dialog open with a warning.
        if (column == null) {
            DialogUtils.openWarning(getShell(), "No column selected", "Please select an SQL column.");
            return;
        }
        if (nameText != null) {
            // The empty initial name plays no part here; only the forbidden set counts. An empty,
            // invalid or forbidden name keeps the dialog open with a warning.
            String problem = ChildNameDialog.checkName(nameText.getText(), new ExistingNames(model.forbiddenNames, ""));
            if (problem != null) {
                DialogUtils.openWarning(getShell(), "Invalid field name", problem);
                return;
            }
            fieldName = nameText.getText();
        }
        // The key comes from the model's keyOf, so the caller gets back the same kind of key it
        // passed to setColumnType.
        selectedColumn = model.keyOf.apply(column);
        selectedOptions = typeCombo.getSelectedItem();
        super.okPressed();
    }
}
