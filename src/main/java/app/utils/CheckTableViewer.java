package app.utils;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A CheckboxTableViewer that also hands out the cell of a table item and keeps the focus cell
 * manager installed on it.
 */
public class CheckTableViewer extends CheckboxTableViewer {

	private TableViewerFocusCellManager focusCellManager;

	public CheckTableViewer(Table table) {
		super(table);
	}

	/** Creates the viewer on a new check-box table (SWT.CHECK is added to style). */
	public static CheckTableViewer create(Composite parent, int style) {
		return new CheckTableViewer(new Table(parent, style | SWT.CHECK));
	}

	/** The cell of column index in the row of item, or null when item has no row. */
	public ViewerCell getCellFromItem(Widget item, int index) {
		ViewerRow row = getViewerRowFromItem(item);
		return row == null ? null : row.getCell(index);
	}

	/** Records the focus cell manager that was created for this viewer. */
	public void setFocusCellManager(TableViewerFocusCellManager manager) {
		this.focusCellManager = manager;
	}

	public TableViewerFocusCellManager getFocusCellManager() {
		return focusCellManager;
	}
}
