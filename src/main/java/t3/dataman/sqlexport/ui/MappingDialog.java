/*
 * Opens a resizable dialog over one export unit's schema mapping, shown as a three-level check
 * tree of tables and their columns. Edits are written straight into the mapping objects as the
 * user makes them: renames through the name column, SQL types through the type column and column
 * inclusion through the check boxes. The tree's rows always come from the mapping passed in; the
 * unit is only the viewer input, used for the title. The SQL format is used only to name the types
 * in the type column and its choices.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.tosql.SqlType;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.ColumnMapping;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.TableMapping;

/**
 * Edits a schema mapping of an export unit: the names of its tables, and for each column its
 * name, its SQL type and whether it is written (the check box).
 */
class MappingDialog extends Dialog {

    /**
     * Gives the dialog title its source database and collection, and is the viewer's input.
     */
    private final ExportUnit unit;
    /**
     * The mapping whose tables and columns are listed and changed in place.
     */
    private final SchemaMapping mapping;
    /**
     * Only picks how each SQL type is written, through toNativeDisplayString.
     */
    private final SqlFormat format;

    /**
     * @param mapping the mapping to edit, a copy of the unit's one
     */
    MappingDialog(Shell parent, ExportUnit unit, SchemaMapping mapping, SqlFormat format) {
        super(parent);
        this.unit = unit;
        this.mapping = mapping;
        this.format = format;
        // Adds SWT.RESIZE to the default shell style so the user can enlarge the tree.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Mappings of " + unit.getSourceDatabase() + "." + unit.getSourceCollection());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        CheckboxTreeViewer viewer = new CheckboxTreeViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
        ((org.eclipse.swt.layout.GridData) viewer.getTree().getLayoutData()).widthHint = 600;
        ((org.eclipse.swt.layout.GridData) viewer.getTree().getLayoutData()).heightHint = 400;
        viewer.getTree().setHeaderVisible(true);
        // Tables are the roots whatever the input is, columns are the only children, and every
        // table reports children even when it has no columns, so it always gets an expand arrow.
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return mapping.getMappingTree().getTables().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                return element instanceof TableMapping ? ((TableMapping) element).getColumns().toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof TableMapping;
            }
        });

        TreeViewerColumn name = new TreeViewerColumn(viewer, SWT.NONE);
        name.getColumn().setText("Table / column");
        name.getColumn().setWidth(250);
        name.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Anything that is not a table is cast to a column, so the tree must hold only
                // these two types.
                return element instanceof TableMapping ? ((TableMapping) element).getName() : ((ColumnMapping) element).getName();
            }
        });
        name.setEditingSupport(new NameEditingSupport(viewer));

        TreeViewerColumn source = new TreeViewerColumn(viewer, SWT.NONE);
        source.getColumn().setText("MongoDB field");
        source.getColumn().setWidth(170);
        source.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof TableMapping) {
                    TableMapping table = (TableMapping) element;
                    // The root table stands for the documents themselves; any other table is named
                    // by its array path with "[]" added, so the path "items" shows as "items[]".
                    return table.isRoot() ? "(documents)" : table.getArrayPath() + "[]";
                }
                ColumnMapping column = (ColumnMapping) element;
                // Columns that do not read a field get a fixed label: the parent document's _id or
                // the element's position in the array. A field column with an empty path is the
                // array element itself.
                switch (column.getSource()) {
                    case PARENT_KEY:
                        return "(_id of the document)";
                    case INDEX:
                        return "(position in the array)";
                    default:
                        return column.getPath().isEmpty() ? "(element)" : column.getPath();
                }
            }
        });

        TreeViewerColumn type = new TreeViewerColumn(viewer, SWT.NONE);
        type.getColumn().setText("SQL type");
        type.getColumn().setWidth(170);
        type.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Table rows leave the type cell blank; they have no type of their own.
                return element instanceof ColumnMapping ? ((ColumnMapping) element).getType().toNativeDisplayString(format) : "";
            }
        });
        // Only column rows can be edited; every SqlType value is offered as a choice, each named
        // in the chosen format.
        type.setEditingSupport(new ColumnEditingSupport(viewer) {
            @Override
            protected boolean canEdit(Object element) {
                return element instanceof ColumnMapping;
            }

            @Override
            protected Object[] getChoices(Object element) {
                return SqlType.values();
            }

            @Override
            protected void applyChoice(Object element, Object value) {
                ((ColumnMapping) element).setType((SqlType) value);
                // Refreshes the row so its label shows the new type at once.
                viewer.update(element, null);
            }

            @Override
            protected Object getCurrentChoice(Object element) {
                return ((ColumnMapping) element).getType();
            }

            @Override
            protected String getChoiceText(Object choice) {
                return ((SqlType) choice).toNativeDisplayString(format);
            }
        });

        // Setting the input fills the tree from the mapping; all tables then open expanded, every
        // table is checked and each column is checked when it is included.
        viewer.setInput(unit);
        viewer.expandAll();
        for (TableMapping table : mapping.getMappingTree().getTables()) {
            viewer.setChecked(table, true);
            for (ColumnMapping column : table.getColumns()) {
                viewer.setChecked(column, column.isIncluded());
            }
        }
        // A column's check box sets whether it is written; a table cannot be left out, so
        // unchecking one checks it again. setChecked fires no check events, so that reset does not
        // come back into this listener.
        viewer.addCheckStateListener(event -> {
            if (event.getElement() instanceof ColumnMapping) {
                ((ColumnMapping) event.getElement()).setIncluded(event.getChecked());
            } else {
                viewer.setChecked(event.getElement(), true);
            }
        });
        return area;
    }

    /**
     * Renames a table or a column in place.
     */
    private static final class NameEditingSupport extends EditingSupport {

        /**
         * Created on the first edit and then reused for every row.
         */
        private TextCellEditor cellEditor;

        NameEditingSupport(ColumnViewer viewer) {
            super(viewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            if (cellEditor == null) {
                cellEditor = new TextCellEditor((Composite) getViewer().getControl());
            }
            return cellEditor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            return element instanceof TableMapping ? ((TableMapping) element).getName() : ((ColumnMapping) element).getName();
        }

        @Override
        protected void setValue(Object element, Object value) {
            // The name is trimmed, so " orders " becomes "orders"; a name that is empty after
            // trimming is ignored and the old name stays.
            String name = ((String) value).trim();
            if (name.isEmpty()) {
                return;
            }
            if (element instanceof TableMapping) {
                ((TableMapping) element).setName(name);
            } else {
                ((ColumnMapping) element).setName(name);
            }
            // Redraws the row so the new name shows.
            getViewer().update(element, null);
        }
    }
}
