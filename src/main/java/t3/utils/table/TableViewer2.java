/*
 * Wraps a JFace TableViewer over a checkable table with header and lines, inside a FillLayout
 * composite, and feeds it a copied row list through an array content provider. setInput stores the
 * rows and rebuilds the SWT columns from TableColumnBase definitions only when the definition list
 * differs, wiring each column's labels, editing and header-click sort action. Key, mouse and
 * selection events and the context menu's Show event go to every registered TableListener in
 * registration order. Selection goes in and out as TableSelection, and sort indicators are set
 * separately through setSortDirection.
 */
package t3.utils.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import t3.utils.widgets.ControlFactory;

/**
 * A table of row objects with column definitions (TableColumnBase): rows and columns are given
 * together, cells are shown and edited as the columns say, header clicks run the columns' sort
 * actions, and table listeners hear keys, clicks and selection changes and fill the context menu.
 */
public class TableViewer2 extends Composite {

	protected final Table table;
	protected final TableViewer viewer;
	/**
	 * Kept in registration order; nothing here removes a listener, and each dispatch iterates over
	 * a copy.
	 */
	private final List<TableListener> listeners = new ArrayList<>();
	/**
	 * Replaced by a fresh copy on every setInput, so later changes to the caller's list don't
	 * reach the table.
	 */
	private List<Object> rows = new ArrayList<>();
	/**
	 * The definitions the SWT columns were last built from; setInput compares against this list to
	 * skip rebuilding.
	 */
	private List<TableColumnBase> columns = new ArrayList<>();

	public TableViewer2(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		table = (Table) ControlFactory.HEADER_LINES_CHECK_TABLE.createWidget(this);
		viewer = new TableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		ColumnViewerToolTipSupport.enableFor(viewer);

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Iterating a copy lets a listener register another listener during dispatch
				// without a ConcurrentModificationException.
				for (TableListener listener : new ArrayList<>(listeners)) {
					listener.keyPressed(e);
				}
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				for (TableListener listener : new ArrayList<>(listeners)) {
					listener.onMouseDown(e);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				for (TableListener listener : new ArrayList<>(listeners)) {
					listener.mouseDoubleClick(e);
				}
			}
		});
		viewer.addSelectionChangedListener(e -> {
			for (TableListener listener : new ArrayList<>(listeners)) {
				listener.selectionChanged();
			}
		});
		Menu menu = new Menu(table);
		// The menu is rebuilt on every opening: old items are disposed first, then each listener
		// adds its own, so items can depend on the current selection.
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			for (TableListener listener : new ArrayList<>(listeners)) {
				listener.populateMenu(menu);
			}
		});
		table.setMenu(menu);
	}

	public void addTableListener(TableListener listener) {
		listeners.add(listener);
	}

	/** Shows rows in the given columns (the columns are rebuilt when they changed). */
	public void setInput(List<?> newRows, List<?> newColumns) {
		rows = new ArrayList<>(newRows);
		List<TableColumnBase> definitions = new ArrayList<>();
		for (Object column : newColumns) {
			definitions.add((TableColumnBase) column);
		}
		// Equality goes by the definitions' equals, in order; an equal list keeps the existing
		// columns and their widths.
		if (!definitions.equals(columns)) {
			setColumns(definitions);
		}
		// Rows are set after the columns so labels are computed with the new columns.
		viewer.setInput(rows);
	}

	private void setColumns(List<TableColumnBase> definitions) {
		// Redraw stays off while columns are disposed and recreated, and the finally turns it back
		// on even if a definition throws.
		table.setRedraw(false);
		try {
			for (org.eclipse.swt.widgets.TableColumn column : table.getColumns()) {
				column.dispose();
			}
			columns = definitions;
			for (TableColumnBase definition : definitions) {
				TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
				definition.attach(column.getColumn());
				CellLabelProvider labels = definition.getLabelProvider();
				// A definition without a label provider gets a plain ColumnLabelProvider, so the
				// column still shows each element's toString text.
				column.setLabelProvider(labels != null ? labels : new ColumnLabelProvider());
				EditingSupport editing = definition.createEditing(this);
				if (editing != null) {
					column.setEditingSupport(editing);
				}
				// On a header click the definition's sort action is toggled and then cycled; a
				// column without a sort action ignores clicks.
				column.getColumn().addListener(SWT.Selection, e -> {
					SortAction action = definition.getSortAction();
					if (action != null) {
						action.toggleSort();
						action.cycleSortOrder();
					}
				});
			}
		} finally {
			table.setRedraw(true);
		}
	}

	/**
	 * Adapts an EditingSupport2 to JFace editing on this viewer; a cell editor is created on the
	 * table itself for each edited element.
	 */
	EditingSupport editing(EditingSupport2 support) {
		return new EditingSupport(viewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return support.createCellEditor(element, table);
			}

			@Override
			protected boolean canEdit(Object element) {
				return support.canEdit(element);
			}

			@Override
			protected Object getValue(Object element) {
				return support.getValue(element);
			}

			@Override
			protected void setValue(Object element, Object value) {
				support.setValue(element, value);
			}
		};
	}

	/** The rows shown. */
	public final class Model {
		/**
		 * Reads the rows field when called, so a Model kept across setInput returns the newest
		 * rows, as a read-only view.
		 */
		public List getRows() {
			return Collections.unmodifiableList(rows);
		}
	}

	public Model getModel() {
		return new Model();
	}

	public int getRowCount() {
		return rows.size();
	}

	public Optional<Object> getRowItem(int index) {
		// An index outside 0..size-1, or a null row, yields empty; with 3 rows, index 3 gives
		// empty.
		return index >= 0 && index < rows.size() ? Optional.ofNullable(rows.get(index)) : Optional.empty();
	}

	/** Shows the row element's cells again. */
	public void refreshElement(Object element) {
		// A null property list makes JFace refresh all of the element's labels.
		viewer.update(element, null);
	}

	public void setHeaderVisible(boolean visible) {
		table.setHeaderVisible(visible);
	}

	public void setLinesVisible(boolean visible) {
		table.setLinesVisible(visible);
	}

	/** Selects the selection's rows and shows them (and its column). */
	public void setSelection(TableSelection selection) {
		// Passing true reveals the selected rows; the column is scrolled into view only when it is
		// a TableColumnBase whose widget is set.
		viewer.setSelection(new StructuredSelection(selection.getRows()), true);
		selection.getColumn().ifPresent(column -> {
			if (column instanceof TableColumnBase && ((TableColumnBase) column).widget != null) {
				table.showColumn(((TableColumnBase) column).widget);
			}
		});
	}

	public TableSelection getSelection() {
		// The result carries no column, even if one was passed to setSelection.
		return TableSelection.ofRows(viewer.getStructuredSelection().toList());
	}

	/** Shows the sort order (an enum named Ascending, Descending or another value for none) on the column. */
	public void setSortDirection(TableColumnBase column, Enum<?> direction) {
		// Matching ignores case, and null becomes the empty name, which clears the indicator:
		// ASCENDING sets SWT.UP, Descending sets SWT.DOWN, anything else removes both sort column
		// and direction.
		String name = direction == null ? "" : direction.name();
		if (name.equalsIgnoreCase("Ascending") || name.equalsIgnoreCase("Descending")) {
			table.setSortColumn(column.widget);
			table.setSortDirection(name.equalsIgnoreCase("Ascending") ? SWT.UP : SWT.DOWN);
		} else {
			table.setSortColumn(null);
			table.setSortDirection(SWT.NONE);
		}
	}

	public void sortByColumn(TableColumnBase column, Enum<?> direction) {
		// Only the header indicator changes; rows are not reordered here.
		setSortDirection(column, direction);
	}

	@Override
	public boolean setFocus() {
		return table.setFocus();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	List<TableColumnBase> getColumnDefinitions() {
		return columns;
	}
}
