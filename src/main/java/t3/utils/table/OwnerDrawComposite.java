package t3.utils.table;

import java.util.List;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

/**
 * A TableViewer2 whose rows may be painted by the application (owner draw) instead of the
 * platform's theme painters. It also finds the cell under the mouse and puts the cursor on a
 * given row.
 */
public class OwnerDrawComposite extends TableViewer2 {

	private boolean ownerDrawEnabled;

	protected OwnerDrawComposite(Composite parent, int style, boolean ownerDraw) {
		super(parent, style);
		this.ownerDrawEnabled = ownerDraw;
	}

	public static OwnerDrawComposite create(Composite parent, int style, boolean ownerDraw) {
		return new OwnerDrawComposite(parent, style, ownerDraw);
	}

	public boolean isOwnerDrawEnabled() {
		return ownerDrawEnabled;
	}

	public void setOwnerDrawEnabled(boolean enabled) {
		ownerDrawEnabled = enabled;
		table.redraw();
	}

	public void addKeyPressListener(KeyPressListener listener) {
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				listener.keyPressed(e);
			}
		});
	}

	/** Shows rows in the given columns. */
	public void setContent(List<?> rows, List<?> columns) {
		setInput(rows, columns);
	}

	/** Reads the shown rows again from the row list last given. */
	public void refreshRow() {
		viewer.refresh();
	}

	/** Selects the row whose element is the row's first value, and focuses its column. */
	public void addRow(TableRow row) {
		if (row.getValues() == null || row.getValues().isEmpty()) {
			return;
		}
		Object key = row.getValues().get(0);
		for (TableItem item : table.getItems()) {
			if (key.equals(item.getData())) {
				table.setSelection(item);
				table.showItem(item);
				if (row.getColumn() instanceof TableColumnBase && ((TableColumnBase) row.getColumn()).widget != null) {
					table.showColumn(((TableColumnBase) row.getColumn()).widget);
				}
				return;
			}
		}
	}

	/** The cell under the mouse, or null. */
	public TableCell cellAt(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		TableItem item = table.getItem(point);
		if (item == null) {
			return null;
		}
		List<TableColumnBase> columns = getColumnDefinitions();
		for (int i = 0; i < table.getColumnCount() && i < columns.size(); i++) {
			if (item.getBounds(i).contains(point)) {
				return new TableCell(item.getData(), columns.get(i));
			}
		}
		return null;
	}

	/** The selected rows. */
	public TableSelection getSelectionModel() {
		return getSelection();
	}
}
