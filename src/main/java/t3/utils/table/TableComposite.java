package t3.utils.table;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;

/**
 * The composite that holds a DataTable's table; rows can be dragged out of it.
 */
public class TableComposite extends OwnerDrawComposite {

	private TableComposite(Composite parent, int style, boolean multiSelect) {
		super(parent, style, false);
		if (!multiSelect) {
			viewer.addSelectionChangedListener(e -> {
				StructuredSelection selection = (StructuredSelection) e.getSelection();
				if (selection.size() > 1) {
					viewer.setSelection(new StructuredSelection(selection.getFirstElement()));
				}
			});
		}
	}

	public static TableComposite create(Composite parent, int style, boolean multiSelect) {
		return new TableComposite(parent, style, multiSelect);
	}

	/** Lets the selected rows be dragged out with the given operations and transfers. */
	public void addDragSupport(int operations, Transfer[] transfers, DragSourceListener listener) {
		DragSource source = new DragSource(table, operations);
		source.setTransfer(transfers);
		source.addDragListener(listener);
	}
}
