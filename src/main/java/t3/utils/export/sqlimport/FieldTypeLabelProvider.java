/*
 * Shows a row's field type by its description and shows UNDEFINED as "Autodetect", which is the
 * same label the field-type combo editor uses.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.FieldType;

public class FieldTypeLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		FieldType ft = ((FieldMapping)element).getFieldType();
		if (ft == FieldType.UNDEFINED) {
			return "Autodetect";
		}
		else {
			return ft.getDescription();
		}
	}
}
