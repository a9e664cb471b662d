/*
 * Shows the entries of a NodeStore in a single-selection table, with a column of side buttons
 * beside it and Connect and Close below. Every button ends up in buttonPressed, which acts on the
 * current table selection. Each change to the store goes through save or removeNode and then
 * refresh, which reloads the whole table from the store and picks a row. updateButtons keeps Edit,
 * Clone, Delete, Test and Connect enabled only while a row is selected. The store is looked up on
 * each use, so setNodeStore changes which store later actions touch.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Lists the saved connections of a {@link NodeStore}, by default the MongoDB connections of
 * {@link ConnectionManager2}, and lets the user make new ones, edit, clone, delete and test them
 * and connect to one. Connect closes the dialog with OK; {@link #getSelectedConnection()} then
 * gives the chosen connection; a subclass may connect it in {@link #connectWith}.
 */
public class ConnectionManagerDialog extends BaseDialog
{
	/**
	 * Ids of the side buttons. buttonPressed and updateButtons find buttons by id, so each id must
	 * differ from the others and from OK_ID and CANCEL_ID.
	 */
	static final int NEW_ID = 20;
	static final int EDIT_ID = 21;
	static final int CLONE_ID = 22;
	static final int DELETE_ID = 23;
	static final int TEST_ID = 24;

	/**
	 * Without it, Connect only records the selection through connectWith and the dialog stays
	 * open.
	 */
	private final boolean closeOnConnect;
	private NodeStore nodeStore;
	private TableViewer viewer;
	private ConnectionInfo selectedConnection;

	/** With closeOnConnect the dialog closes once a connection is chosen with Connect. */
	public ConnectionManagerDialog(Shell parent, boolean closeOnConnect)
	{
		super(parent);
		this.closeOnConnect = closeOnConnect;
		setDialogTitle("Connection Manager");
		setSettingsPrefix("ConnectionManagerDialog_");
	}

	public void setTitle(String title)
	{
		setDialogTitle(title);
	}

	public void setNodeStore(NodeStore nodeStore)
	{
		this.nodeStore = nodeStore;
	}

	protected NodeStore getNodeStore()
	{
		// Looked up on every call rather than cached, so the fallback singleton is used until
		// setNodeStore is given a non-null store.
		return nodeStore != null ? nodeStore : ConnectionManager2.getInstance();
	}

	/** The kind of connections listed here. */
	protected String getFormatKey()
	{
		return "mongodb";
	}

	/** Whether connections may be exported to the given kind; every kind is allowed here. */
	protected boolean rejectExport(String exportFormatKey)
	{
		return false;
	}

	/** Records the connection chosen with Connect. */
	protected void connectWith(ConnectionInfo connectionInfo)
	{
		selectedConnection = connectionInfo;
	}

	/** The connection chosen with Connect, or null. */
	public ConnectionInfo getSelectedConnection()
	{
		return selectedConnection;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the table on the left and the side button column on the right.
		area.setLayout(LayoutBuilder.newLayout().numColumns(2).margins(10, 10).spacing(10, 5).create());
		viewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).hint(560, 300).create());
		column("Name", 200, ConnectionInfo::getName);
		column("Servers", 220, ConnectionInfo::getDescription);
		column("Details", 160, ConnectionInfo::getTitle);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// A double click takes the same path as the Connect button, so it also does nothing when
		// no row is selected.
		viewer.addDoubleClickListener(e -> buttonPressed(IDialogConstants.OK_ID));
		viewer.addSelectionChangedListener(e -> updateButtons());

		Composite buttons = new Composite(area, SWT.NONE);
		buttons.setLayout(LayoutBuilder.newLayout().margins(0, 0).create());
		buttons.setLayoutData(GridDataBuilder.fillGrid().align(SWT.FILL, SWT.BEGINNING).create());
		sideButton(buttons, NEW_ID, "&New...");
		sideButton(buttons, EDIT_ID, "&Edit...");
		sideButton(buttons, CLONE_ID, "C&lone");
		sideButton(buttons, DELETE_ID, "&Delete");
		sideButton(buttons, TEST_ID, "&Test");
		return area;
	}

	private void column(String title, int width, java.util.function.Function<ConnectionInfo, String> text)
	{
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				// The viewer's input only holds entries from the store, so the cast to
				// ConnectionInfo holds.
				return text.apply((ConnectionInfo) element);
			}
		});
	}

	private void sideButton(Composite parent, int id, String label)
	{
		// createButton registers the button under its id, which is how getButton in updateButtons
		// finds it later.
		Button button = createButton(parent, id, label, false);
		button.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, "&Connect", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void populateFields()
	{
		refresh(null);
	}

	private void refresh(ConnectionInfo select)
	{
		// The list is copied so the viewer never holds the store's own list; the full reload also
		// drops rows whose entries were removed.
		List<ConnectionInfo> nodes = new ArrayList<>(getNodeStore().getNodes());
		viewer.setInput(nodes);
		// After a save, the saved entry is selected and scrolled into view. Otherwise the first
		// row is chosen, and an empty store leaves no selection, which disables every selection
		// button.
		if (select != null)
			viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(select), true);
		else if (!nodes.isEmpty())
			viewer.getTable().select(0);
		// Table.select sends no selection event, so the buttons are updated here rather than by
		// the selection listener.
		updateButtons();
	}

	private ConnectionInfo selected()
	{
		return (ConnectionInfo) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void updateButtons()
	{
		boolean any = selected() != null;
		// getButton gives null for a button not yet created, for example if this runs before the
		// button bar exists; the check skips such buttons.
		for (int id : new int[] { EDIT_ID, CLONE_ID, DELETE_ID, TEST_ID, IDialogConstants.OK_ID })
			if (getButton(id) != null)
				getButton(id).setEnabled(any);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Read once before the switch; Edit, Clone, Delete, Test and Connect do nothing when no
		// row is selected.
		ConnectionInfo info = selected();
		switch (buttonId)
		{
			case NEW_ID:
				// A null original makes editNode create a new entry. Cancelling the editor gives
				// null, which save ignores.
				save(getNodeStore().editNode(getShell(), null));
				break;
			case EDIT_ID:
				if (info != null)
					save(getNodeStore().editNode(getShell(), info));
				break;
			case CLONE_ID:
				// copyNode only builds the copy; save is what stores it and selects it.
				if (info != null)
					save(getNodeStore().copyNode(info));
				break;
			case DELETE_ID:
				if (info != null && DialogUtils.openConfirm(getShell(), "Delete Connection",
						"Delete the connection \"" + info.getName() + "\"?"))
				{
					getNodeStore().removeNode(info);
					// Null selects the first remaining row, since the deleted entry is gone.
					refresh(null);
				}
				break;
			case TEST_ID:
				if (info != null)
					ConnectionEditDialog.testInBackground(getShell(), info);
				break;
			case IDialogConstants.OK_ID:
				if (info != null)
				{
					connectWith(info);
					if (closeOnConnect)
					{
						// Setting OK before closing lets the caller read getSelectedConnection
						// once open has returned OK.
						setReturnCode(OK);
						close();
					}
				}
				break;
			default:
				// Cancel, labelled Close, falls through to the default handling.
				super.buttonPressed(buttonId);
		}
	}

	private void save(ConnectionInfo info)
	{
		if (info == null)
			return;
		getNodeStore().saveNode(info);
		refresh(info);
	}
}
