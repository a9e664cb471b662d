/*
 * Renders the field-name column and flags fields that failed conversion. It looks up the row's
 * field name in the dialog's fieldErrors map, which PreviewLoadListener fills. A field with an
 * error gets a red foreground and its error message as the tooltip. Rows without an entry get the
 * ColumnLabelProvider defaults.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorUtils;

class FieldColorLabelProvider extends ColumnLabelProvider {

	final SqlImportTab dialog;
	
	FieldColorLabelProvider(final SqlImportTab dlg) {
		dialog = dlg;
	}
	
	private final Color highlightColor = ColorUtils.getColor(250, 10, 10);
	
	@Override
	public Color getForeground(Object element) {
		if (dialog.fieldErrors.containsKey(((FieldMapping)element).getFieldName())) {
			return highlightColor;
		}
		return super.getForeground(element);
	}
	
	@Override
	public String getToolTipText(Object elem) {
		// The stored error message becomes the tooltip; a field with no entry gets null here and
		// falls through to the default tooltip.
		String tip = (String) dialog.fieldErrors.get(((FieldMapping)elem).getFieldName());
		if (tip != null) {
			return tip;
		}
		else {
			return super.getToolTipText(elem);
		}
	}

	@Override
	public String getText(Object o) {
		return ((FieldMapping)o).getFieldName();
	}
};
