package app.utils;

/**
 * The settings a results grid is built with: the field that identifies a document, and whether
 * its documents may be edited and its columns sorted.
 */
public class AuthContext {
	private String keyField = "_id";
	private boolean editable = true;
	private boolean readOnly;
	private boolean sortable = true;

	public String getKeyField() {
		return keyField;
	}

	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}

	public boolean isEditable() {
		return editable && !readOnly;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
}
