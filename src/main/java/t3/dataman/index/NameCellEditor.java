package t3.dataman.index;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.document.DocumentField;
import t3.utils.widgets.TextEditingSupport;

/**
 * Cell editor for the weights table.
 */
public class NameCellEditor extends TextEditingSupport {

	public NameCellEditor(TableViewer viewer) {

		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {

		// Only DocumentField rows can be edited; all other rows are read-only.
		if (!(element instanceof DocumentField)) {

			return false;
		}
		else {

			return true;
		}
	}

	/**
	 * @return the displayed value of the cell.
	 */
	protected Object getValue(Object element) {

		if (!(element instanceof DocumentField)) {

			// Non-field rows show an empty cell.
			return "";
		}
		else {

			return ((DocumentField) element).getName();
		}
	}

	/**
	 * Stores the edited value as the field name and refreshes the row.
	 */
	protected void setValue(Object element, Object value)  {

		if (!(element instanceof DocumentField)) {

			return;
		}

		((DocumentField) element).setName(String.valueOf(value));

		// Refreshes the row so the new name shows; passing null properties updates all of its
		// labels.
		getViewer().update(element, null);
	}
}
