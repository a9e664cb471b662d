/*
 * Lists the tables and views of a JDBC connection in a four-column viewer and returns the rows the
 * user confirms. createDialogArea builds the prompt, a filter field and the viewer. populateFields
 * then fetches and sorts the entries into the shared tables list. It reads filterText and viewer,
 * so it must run after createDialogArea. applyFilter narrows that list into the viewer's input on
 * every edit of the filter. okPressed, reached by the OK button or a double-click, copies the
 * viewer selection into selected, which both getters read.
 */
package t3.dataman.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.jdbc.Table2;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Lists the tables and views of an SQL connection, narrowed by a filter text, and lets the user pick
 * one table or, when opened for several, any number of them.
 */
public class TablePickerDialog extends BaseDialog {

    /**
     * Passed as the types argument of getTables, so only entries of type TABLE or VIEW are
     * fetched.
     */
    private static final String[] TABLE_TYPES = {"TABLE", "VIEW"};

    private final JdbcDatabase connection;
    /**
     * Chooses SWT.MULTI over SWT.SINGLE for the viewer, which decides whether more than one row
     * can be selected.
     */
    private final boolean multiple;
    private String prompt = "Select the tables";
    /**
     * Holds the full sorted result of the last successful listing. It starts empty, so applyFilter
     * still has a list to work on when listing fails.
     */
    private List<Table2> tables = Collections.emptyList();
    /**
     * Only okPressed assigns it, with a new list copied from the viewer selection.
     */
    private List<Table2> selected = Collections.emptyList();

    private TableViewer viewer;
    private Text filterText;

    public TablePickerDialog(Shell parent, JdbcDatabase connection, boolean multiple) {
        super(parent);
        this.connection = connection;
        this.multiple = multiple;
        setDialogTitle("Select table");
        setSettingsPrefix("TablePickerDialog_");
    }

    public void setTitle(String title) {
        setDialogTitle(title);
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * The chosen tables, in the order of the list; empty when the dialog was cancelled.
     */
    public List<Table2> getSelectedTables() {
        return selected;
    }

    /**
     * The first chosen table, or null.
     */
    public Table2 getSelectedTable() {
        return selected.isEmpty() ? null : selected.get(0);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.fillDefaults().margins(10, 10).spacing(5, 5).create());

        Label label = new Label(area, SWT.WRAP);
        label.setText(prompt);
        label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        filterText = new Text(area, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        filterText.setMessage("Filter tables");
        filterText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Refilters on every change of the text, so the list follows the filter as it is typed.
        filterText.addModifyListener(e -> applyFilter());

        viewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL
                | (multiple ? SWT.MULTI : SWT.SINGLE));
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        // Grabs space in both directions so the table takes all extra room; the hint of 520 by 320
        // pixels sets its preferred size.
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(520, 320).create());
        addColumn("Catalog", 120, t -> t.getCatalog());
        addColumn("Schema", 120, t -> t.getSchema());
        addColumn("Table", 200, t -> t.getName());
        addColumn("Type", 70, t -> t.getType());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // A double-click goes through okPressed, so it gets the same empty-selection check as the
        // OK button.
        viewer.addDoubleClickListener(e -> okPressed());
        return area;
    }

    private void addColumn(String title, int width, java.util.function.Function<Table2, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Maps a null attribute, such as a missing catalog or schema, to an empty cell.
                String value = text.apply((Table2) element);
                return value == null ? "" : value;
            }
        });
    }

    @Override
    protected void populateFields() {
        try {
            // Copied into an ArrayList so it can be sorted in place.
            tables = new ArrayList<>(connection.getTables(null, null, "%", TABLE_TYPES));
            // Sorts by catalog, then schema, then name. String.valueOf turns a null catalog or
            // schema into the text "null", so those rows sort among entries starting with "n"
            // instead of breaking the comparison.
            tables.sort(Comparator.comparing((Table2 t) -> String.valueOf(t.getCatalog()))
                    .thenComparing(t -> String.valueOf(t.getSchema())).thenComparing(Table2::getName));
        } catch (Exception e) {
            Logger.error(e, "Unable to list the tables");
            // After the error is shown, tables keeps its previous value (empty on the first call),
            // and the viewer still gets input below.
            DialogUtils.showError(getParentShell(), "Error", e);
        }
        applyFilter();
    }

    private void applyFilter() {
        // Trimmed and lower-cased in the root locale so matching does not depend on the user's
        // locale. For example, " Ord " becomes "ord" and matches ORDERS and customer_orders.
        String filter = filterText.getText().trim().toLowerCase(Locale.ROOT);
        // Only the table name is matched, not the catalog or schema. An empty filter passes the
        // whole list, and the sorted order is kept either way.
        List<Table2> shown = filter.isEmpty() ? tables : tables.stream()
                .filter(t -> t.getName().toLowerCase(Locale.ROOT).contains(filter)).collect(Collectors.toList());
        viewer.setInput(shown);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so Enter in the dialog triggers okPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Copying into a new ArrayList keeps selected unchanged by later changes of the viewer
        // selection.
        selected = new ArrayList<>(((IStructuredSelection) viewer.getSelection()).toList());
        // With nothing selected the dialog stays open after the message, since super.okPressed is
        // not reached.
        if (selected.isEmpty()) {
            DialogUtils.openInformation(getShell(), "No table selected", "Please select a table.");
            return;
        }
        super.okPressed();
    }
}
