package t3.utils.table;

import org.eclipse.jface.viewers.CellLabelProvider;

/**
 * The definition of a table column: header text, width, how its cells are shown and edited,
 * and what a header click does.
 */
public abstract class TableColumnBase implements Column {

	private String text = "";
	private int width = 100;
	private CellLabelProvider labelProvider;
	private EditingSupport2 editingSupport;
	private SortAction sortAction;
	org.eclipse.swt.widgets.TableColumn widget;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		if (widget != null && !widget.isDisposed()) {
			widget.setText(this.text);
		}
	}

	public int getWidth() {
		return widget != null && !widget.isDisposed() ? widget.getWidth() : width;
	}

	public void setWidth(int width) {
		this.width = width;
		if (widget != null && !widget.isDisposed()) {
			widget.setWidth(width);
		}
	}

	public void setLabelProvider(CellLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	CellLabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void setEditingSupport(EditingSupport2 editingSupport) {
		this.editingSupport = editingSupport;
	}

	EditingSupport2 getEditingSupport() {
		return editingSupport;
	}

	public void setSortAction(SortAction sortAction) {
		this.sortAction = sortAction;
	}

	SortAction getSortAction() {
		return sortAction;
	}

	/** Called when the column's widget is created in a table. */
	/** The JFace editing support of this column in owner's viewer, or null. */
	org.eclipse.jface.viewers.EditingSupport createEditing(TableViewer2 owner) {
		return editingSupport == null ? null : owner.editing(editingSupport);
	}

	void attach(org.eclipse.swt.widgets.TableColumn column) {
		this.widget = column;
		column.setText(text);
		column.setWidth(width);
		column.addListener(org.eclipse.swt.SWT.Resize, e -> width = column.getWidth());
	}
}
