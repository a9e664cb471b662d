/*
 * Shows one table column's cells for rows that are AllocationContentProvider objects. The
 * ColumnKey finds the row's field, the CellEditorContext gives its text, the user settings decide
 * how it is shortened, and the field's type picks the icon and tooltip. Any other row object, or a
 * row without the field, gets empty text, no image and no tooltip.
 */
package t3.utils.docsview.editor;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.UserSettings;
import app.utils.docsview.FieldTypeTableIcons;
import app.utils.docsview.ValueDisplayMode;
import t3.utils.docsview.tableview.AllocationContentProvider;
import t3.utils.docsview.tableview.ColumnKey;
import t3.utils.docsview.tableview.TableView;
import t3.utils.document.DocumentField;

/**
 * Shows the cells of one column of a table view: the value of the column's field in each row,
 * with the icon of its type, shortened as the value display mode says.
 */
public class CellEditorSupport extends ColumnLabelProvider {
	private final TableView view;
	private final UserSettings settings;
	private final CellEditorContext editor;
	private final ColumnKey key;

	public CellEditorSupport(TableView view, UserSettings settings, CellEditorContext editor, ColumnKey key) {
		this.view = view;
		this.settings = settings;
		this.editor = editor;
		this.key = key;
	}

	private Optional<DocumentField> cell(Object row) {
		return row instanceof AllocationContentProvider ? key.getValue((AllocationContentProvider) row) : Optional.empty();
	}

	@Override
	public String getText(Object row) {
		return cell(row).map(field -> {
			// Newlines become spaces, so a value of several lines stays on one line of the cell.
			String text = editor.getText(field).replace('\n', ' ');
			ValueDisplayMode mode = settings.getValueDisplayMode();
			// In compact mode with a limit of 5, the text abcdefgh shows as abcde... and text of 5
			// characters or fewer is unchanged.
			return mode.isCompact() && text.length() > mode.getSizeLimit() ? text.substring(0, mode.getSizeLimit()) + "..." : text;
		}).orElse("");
	}

	@Override
	public Image getImage(Object row) {
		return cell(row).map(field -> FieldTypeTableIcons.findImage(field.getType())).orElse(null);
	}

	@Override
	public String getToolTipText(Object row) {
		return cell(row).map(field -> field.getPath() + " (" + field.getType().getDescription() + ")").orElse(null);
	}
}
