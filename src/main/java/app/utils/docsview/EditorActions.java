package app.utils.docsview;

import java.util.List;

import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;

/**
 * What the result views (tree, table and JSON) ask their owner to do with the selected documents
 * and fields: edit, insert, remove, copy, paste, switch the view. The owner knows the collection
 * and carries the changes to the server.
 */
public interface EditorActions {

	/** Whether the owner refuses changes (a locked tab or a view). */
	boolean isReadOnly();

	/** The selection of the view changed. */
	void selectionChanged();

	void showTreeView();

	void showTableView();

	void showJsonView();

	void refresh();

	/** Reads the documents of the current page from the server again. */
	void reloadAll();

	void viewDocument();

	void viewValue();

	void editDocument();

	/** Edits the selected document with the given part of its JSON text selected. */
	void editDocument(int selectionStart, int selectionEnd);

	void editValue();

	void insertDocument();

	/** Inserts documents; with fromClipboard the JSON text is taken from the clipboard. */
	void insertDocuments(boolean fromClipboard);

	void insertField();

	void insertArrayValue();

	void renameField();

	void duplicateDocument();

	void duplicateDocuments();

	void deleteDocument();

	void deleteDocuments();

	void deleteFields();

	void deleteArrayElements();

	/** Opens the update dialog; with allDocuments it updates every document of the query. */
	void updateDocuments(boolean allDocuments);

	void updateFields(boolean allDocuments);

	void copy(FieldDisplayMode mode);

	void copyDocuments();

	void paste();

	void pasteDocuments();

	/** Sets the value (and type) of a field and writes the change. */
	void setFieldValue(DocumentField field, FieldType type, Object value);

	/** Sets the value of the field name below parent, in the row of the given documents, and writes it. */
	void setFieldValueInList(DocumentField parent, List fields, int row, String name, FieldType type, Object value, ResultScope scope);
}
