/*
 * Builds and runs a borderless, resizable popup that lists items from an AbstractQueryListView.
 * The popup has a draggable header with title, "No matches found." label and close button, a
 * filter box, and a sash splitting a one-column results table from a read-only detail editor.
 * Dialog and model talk through listeners: typing sets the model's query string, results arrive
 * through ResultsListener and refill the table, and syncSelection keeps the table's selection and
 * the model's equal, which drives the detail text and the no-matches label. The shell closes on
 * the model's onClose notification and when it loses activation.
 */
package t3.utils.collectionview;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.StringUtils3;
import t3.utils.gui.ImageLoader;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;

/**
 * Simple dialog to find a previously issued query.
 * <p>
 * The associated view model is represented by {@link AbstractQueryListView}.
 *
 */
public class QueryPreviewDialog {
    final AbstractQueryListView model;

    private static Optional<Font> boldFont = Optional.empty();

    /**
     * The dialog most recently opened through show; show closes the previous one's model before
     * replacing it, so only one is tracked at a time.
     */
    private static QueryPreviewDialog instance;

    /**
     * Requests that a new query preview dialog be created and displayed.
     *
     * @param parent the parent shell
     * @param model the view model in which the dialog's content is rendered
     */
    public static void show(Shell parent, AbstractQueryListView model) {
        if (instance != null) {
            instance.model.close();
            instance = null;
        }
        instance = new QueryPreviewDialog(parent, model);
    }

    /**
     * Constructor.
     *
     * @param parent parent shell
     * @param model view model
     */
    private QueryPreviewDialog(Shell parent, AbstractQueryListView model) {
        this.model = model;

        // select(null) clears any selection left in the model, so the detail area and no-matches
        // label are built from an empty state.
        model.refresh();
        model.select(null);

        createDialog(parent);
    }

    private void createDialog(Shell parent) {
        String id = QueryPreviewDialog.class.getSimpleName();

        Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.RESIZE);
        // Work handed to this executor, such as results published from a background worker, is
        // posted to the UI thread and dropped if the shell has been disposed by then, so late
        // results never touch disposed widgets.
        model.setUiExecutor(r -> Display.getDefault().asyncExec(() -> {
            if (!shell.isDisposed())
                ((Runnable) r).run();
        }));

        // Default size scaled for the display; the restored bounds below may override it.
        shell.setSize(TabFolderUtils.scaleWidth(640), TabFolderUtils.scaleHeight(480));
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        shell.setMinimumSize(TabFolderUtils.scaleWidth(400), TabFolderUtils.scaleHeight(200));

        Composite contents = new Composite(shell, SWT.BORDER);
        contents.setLayout(LayoutBuilder.builder()
                                   .columns(1)
                                   .create());

        createHeader(contents);

        Text filterBox = createQueryText(contents);

        SashPane sash = new SashPane(contents, SWT.VERTICAL);
        fillBoth(sash);

        createTable(filterBox, sash);

        createDetailArea(sash);

        // Taken before restoring bounds, so the check below compares the restored position against
        // the monitor the shell started on.
        Monitor primaryMonitor = TabFolderUtils.getMonitor(shell);

        TabFolderUtils.setDefaultLocation(shell);

        // The keys are built from the class's simple name, so every instance shares one saved
        // size, location and sash split.
        TabFolderUtils.restoreBounds(shell, id + "_SizeLoc_", (Consumer) null);
        TabFolderUtils.restoreSashWeights(shell, id + "_Sash_", sash);
        // fall back to the default location if the restored bounds are off the monitor
        if (!TabFolderUtils.isOnMonitor(shell, primaryMonitor))
            TabFolderUtils.setDefaultLocation(shell);

        // Deactivation closes the popup (see ShellDeactivateListener).
        closeWith(shell, parent);
        model.addListener(new DialogCloseListener(this, shell));

        shell.open();
    }

    private Text createQueryText(Composite parent) {
        Text filterBox = (Text)ControlFactory.FLAT_TABLE.createWidget(parent);
        // select all text
        String queryText = StringUtils3.nullToEmpty(model.getQueryString());
        filterBox.setText(queryText);
        // Selecting the whole initial text lets the first keystroke replace it.
        filterBox.setSelection(0, queryText.length());
        filterBox.forceFocus();

        // Every edit becomes the model's new query string; refiltering is left to the model.
        filterBox.addModifyListener(e -> {
            model.setQueryString(filterBox.getText());
        });
        fillHorizontal(filterBox);
        return filterBox;
    }

    private void createDetailArea(Composite parent) {
        SourceEditor details = new SourceEditor(parent, SWT.BORDER, EditorLanguage.JAVA_JSON, SWT.READ_ONLY);
        model.addListener(new DetailRefreshListener(this, details));
        // Fills the editor once from the selection at build time; later changes arrive through
        // DetailRefreshListener.
        showDetail(details);
    }

    void showDetail(SourceEditor details) {
        Object sel = model.getSelected();
        if (sel != null)
            details.setText(model.getDetailText(sel));
        else
            details.setText("");
    }

    private void createHeader(Composite contents) {
        Composite headerContainer = new Composite(contents, SWT.NONE);
        headerContainer.setLayout(
                LayoutBuilder.builder()
                        .columns(3)
                        .equalWidth(false)
                        .create());
        // The move cursor marks the header as a drag handle for the shell (enableShellDrag below);
        // the close toolbar resets it to an arrow.
        headerContainer.setCursor(headerContainer.getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
        fillHorizontal(headerContainer);
        Label header = new Label(headerContainer, SWT.NONE);
        header.setText(model.getDialogTitle());
        header.setLayoutData(GridDataBuilder.builder()
                                     .grab(true, false)
                                     .align(SWT.LEFT, SWT.CENTER)
                                     .create());
        Label message = new Label(headerContainer, SWT.NONE);
        message.setText("No matches found.");
        message.setLayoutData(GridDataBuilder.builder()
                                      .grab(true, false)
                                      .align(SWT.RIGHT, SWT.CENTER)
                                      .create());
        // header close button
        ToolBar headerActions = new ToolBar(headerContainer, SWT.FLAT);
        headerActions.setLayoutData(GridDataBuilder.builder()
                                            .grab(false, false)
                                            .align(SWT.RIGHT, SWT.CENTER)
                                            .create());
        headerActions.setCursor(headerContainer.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        ToolItem closeButton = new ToolItem(headerActions, SWT.PUSH);
        closeButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cross_close.png"));
        closeButton.addSelectionListener(new CloseButtonListener(this));
        header.setFont(makeBoldFont(header.getFont()));

        TabFolderUtils.enableShellDrag(headerContainer, contents.getShell());
        TabFolderUtils.enableShellDrag(header, contents.getShell());

        model.addListener(new NoMatchesListener(this, message));
    }

    private static Font makeBoldFont(Font font) {
        // The bold font is created once from the first header font seen, cached statically and
        // reused by every later dialog whatever font is passed.
        if (boldFont.isPresent())
            return boldFont.get();
        boldFont = Optional.of(FontDescriptor.createFrom(font).setStyle(SWT.BOLD).createFont(Display.getDefault()));
        return boldFont.get();
    }

    private static void closeWith(Shell shell, Shell parent) {
        shell.addShellListener(new ShellDeactivateListener(shell, parent));
    }

    private static void fillHorizontal(Control control) {
        control.setLayoutData(GridDataBuilder.builder()
                                      .grab(true, false)
                                      .align(SWT.FILL, SWT.CENTER)
                                      .create());
    }

    private static void fillBoth(Control control) {
        control.setLayoutData(GridDataBuilder.builder()
                                      .grab(true, true)
                                      .align(SWT.FILL, SWT.FILL)
                                      .create());
    }

    private void createTable(Text filterBox, Composite contents) {
        // table and tablecolumn need a resizer parent
        Composite tableHost = new Composite(contents, SWT.NONE);
        Table table = (Table)ControlFactory.LINES_NO_CHECK_TABLE.createWidget(tableHost);
        TableColumn qc = new TableColumn(table, SWT.NONE);
        TableColumnLayout tcl = new TableColumnLayout();
        // Weight 1 on the only column makes it take the table's full width.
        tcl.setColumnData(qc, new ColumnWeightData(1, false));
        tableHost.setLayout(tcl);

        table.addSelectionListener(new TableSelectionListener(this, table));
        table.addMouseListener(new TableMouseListener(this, table));

        // suppress tooltip
        table.setToolTipText("");

        table.addKeyListener(createKeyListener(table));
        // The same key handling is on the filter box, so arrows and Enter typed while filtering
        // move or choose in the table without leaving the text.
        filterBox.addKeyListener(createKeyListener(table));

        model.addListener(new ResultsListener(this, table));

        // Runs last, after ResultsListener is registered, so results from this first search reach
        // the table.
        model.search();
    }

    /**
     * Three cases: a selected row with data wins and is pushed to the model only when it is a
     * different object; an empty table clears the model's selection; otherwise row 0 is selected
     * and its data becomes the model's selection. Table selection, mouse and key handlers and
     * refreshRows all funnel through here.
     */
    void syncSelection(Table table) {
        // verify or establish that selection matches model selection
        Object item = selectedItemData(table);

        if (item != null) {
            // table is in correct state, update model
            if (item != model.getSelected())
                model.select(item);
            return;
        }

        if (table.getItemCount() == 0) {
            model.select(null);
            return;
        }

        // select first item
        table.setSelection(0);
        model.select(selectedItemData(table));
    }

    private static Object selectedItemData(Table table) {
        // Reads the data that refreshRows stores on each row; with several rows selected, any one
        // of them may be returned.
        return Arrays.stream(table.getSelection())
                .map(i -> i.getData())
                .findAny()
                .orElse(null);
    }

    /**
     * Reuses existing TableItems in place, creating rows only past the current count and removing
     * surplus ones, then selects row 0 and syncs the model. With 5 rows and 3 matches, rows 0 to 2
     * are rewritten and rows 4 and 3 removed; with 2 rows and 4 matches, rows 0 and 1 are
     * rewritten and two are appended.
     */
    void refreshRows(List<Object> matches, Table table) {
        int numRows = table.getItemCount();
        int index;

        for (index = 0; index < matches.size(); index++) {
            TableItem row;
            if (index < numRows)
                row = table.getItem(index);
            else
                row = new TableItem(table, SWT.NONE);

            Object item = matches.get(index);
            // Replacing line feeds to ensure queries are single-line
            // in search dialog and to avoid blank lines in dialog
            String qstring = model.getItemText(item)
                    .replaceAll("\r", "")
                    .replaceAll("\n", "");

            row.setText(0, qstring);
            row.setData(item);
        }
        // Removes from the end so the remaining indexes stay valid while deleting; index equals
        // matches.size() here.
        for (int i = table.getItemCount() - 1; i >= index; i--)
            table.remove(i);

        // Always moves the selection to the first row after new results; with no rows nothing is
        // selected, and syncSelection clears the model's selection.
        table.setSelection(0);
        syncSelection(table);
    }

    private KeyAdapter createKeyListener(Table table) {
        return new TableKeyListener(this, table);
    }
}
