/*
 * ContextMenu records a snapshot of a view's selection (how many documents, which fields, the
 * table column, whether the table can step out) together with on/off flags for each command, and
 * each can… method combines these on every call. The flags start true except exportVisible, and
 * readOnly is fixed at construction. So the view and its owner should set the selection and flags
 * before the menu is queried. Later setter calls change what the same queries return.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import t3.utils.document.ArrayField;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;

/**
 * What the selection of a result view allows: which documents and fields are selected, and which
 * commands (edit, copy, delete, insert, ...) its menus and shortcuts may offer. A view builds a
 * new one for each menu or key press; its owner may then hide or disable commands.
 */
public class ContextMenu {
	/**
	 * Fixed once constructed, with no setter. Each command method that tests it returns false for
	 * a read-only view, whatever its other flags say.
	 */
	private final boolean readOnly;

	/**
	 * Starts at 0, so a menu built with the boolean constructor has no document context until this
	 * is set. The checks are > 0 and == 1, so a negative count behaves like zero.
	 */
	private int documentCount;
	/**
	 * Never null: setFields turns null into an empty list. Every field predicate below can
	 * therefore call size() or stream() without a null check.
	 */
	private List<DocumentField> fields = Collections.emptyList();
	private Object columnKey;
	private boolean parentView;
	private EmbeddedFieldsAction embeddedFieldsAction;

	/**
	 * Gates canUpdate and canReloadAll. It defaults to true, so those stay on unless the owner
	 * reports an empty result.
	 */
	private boolean hasDocuments = true;
	private boolean copyEnabled = true;
	private boolean exportEnabled = true;
	private boolean importEnabled = true;
	private boolean editEnabled = true;
	private boolean fieldEditEnabled = true;
	private boolean deleteEnabled = true;
	private boolean multiDeleteEnabled = true;
	private boolean multiCopyEnabled = true;
	private boolean viewEnabled = true;
	private boolean duplicateEnabled = true;
	private boolean pasteEnabled = true;

	/**
	 * The only command flag that starts false, so canExport stays false until
	 * setExportVisible(true) is called, even though exportEnabled is true.
	 */
	private boolean exportVisible;
	private boolean importVisible = true;
	private boolean insertDocumentVisible = true;
	private boolean editDocumentVisible = true;
	private boolean deleteDocumentVisible = true;
	private boolean pasteDocumentsVisible = true;
	private boolean cloneDocumentVisible = true;
	private boolean addFieldVisible = true;
	private boolean editFieldVisible = true;
	private boolean removeFieldVisible = true;
	private boolean renameFieldVisible = true;
	private boolean editValueVisible = true;
	private boolean fieldNullVisible = true;
	private boolean changeTypeVisible = true;
	private boolean deleteAllVisible = true;
	private boolean updateVisible = true;

	/** A menu for a view whose owner allows changes unless readOnly. */
	public ContextMenu(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** The menu of the JSON view for its selected documents. */
	public ContextMenu(DocsView view) {
		// Only the document count is taken from the view. Fields stay empty, so the document-level
		// predicates answer until setFields is called.
		this(view.isReadOnly());
		this.documentCount = view.getSelectionCount();
	}

	// ---------------------------------------------------------------- the selection

	/** The number of documents the selection covers, whole or in part. */
	public void setDocumentCount(int documentCount) {
		this.documentCount = documentCount;
	}

	/** The selected fields (none when whole documents are selected). */
	public void setFields(List<DocumentField> fields) {
		// The list is copied, so later changes to the caller's list do not change the selection
		// this menu reports.
		this.fields = fields == null ? Collections.emptyList() : new ArrayList<>(fields);
	}

	public List<DocumentField> getFields() {
		return fields;
	}

	/** The table column of the selected cell, if any. */
	public void setColumnKey(Object columnKey) {
		this.columnKey = columnKey;
	}

	public Optional<Object> getColumnKey() {
		return Optional.ofNullable(columnKey);
	}

	/** Whether the table shows the contents of a field and can step back out of it. */
	public void setParentView(boolean parentView) {
		this.parentView = parentView;
	}

	public boolean hasParentView() {
		return parentView;
	}

	public void setEmbeddedFieldsAction(EmbeddedFieldsAction action) {
		this.embeddedFieldsAction = action;
	}

	public Optional<EmbeddedFieldsAction> getEmbeddedFieldsAction() {
		return Optional.ofNullable(embeddedFieldsAction);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean hasSelection() {
		// True when either kind of selection exists. For example, documentCount 0 with one
		// selected field still counts, as does documentCount 2 with no fields.
		return documentCount > 0 || !fields.isEmpty();
	}

	public boolean areItemsSelected() {
		return hasSelection();
	}

	/** One whole document is selected. */
	public boolean isDocumentSelected() {
		// Requires an empty field list: a count of 1 with one field selected is a value selection,
		// not a document selection.
		return fields.isEmpty() && documentCount == 1;
	}

	/** Several whole documents are selected. */
	public boolean areDocumentsSelected() {
		return fields.isEmpty() && documentCount > 1;
	}

	public boolean isDocumentContext() {
		return fields.isEmpty() && documentCount > 0;
	}

	public boolean isValueSelected() {
		return fields.size() == 1;
	}

	public boolean areValuesSelected() {
		return fields.size() > 1;
	}

	public boolean isValueContext() {
		return fields.size() == 1;
	}

	public boolean isSingleCell() {
		return fields.size() == 1;
	}

	public boolean isMultiCell() {
		return fields.size() > 1;
	}

	public boolean isSingleDocument() {
		return documentCount == 1;
	}

	public boolean isMultiDocument() {
		return documentCount > 1;
	}

	private boolean allArrayElements() {
		// The isEmpty check is needed because allMatch on an empty stream is true. Without it, a
		// selection with no fields would count as array elements.
		return !fields.isEmpty() && fields.stream().allMatch(f -> f.getParent() instanceof ArrayField);
	}

	/** One named field of a document or object is selected. */
	public boolean isFieldSelected() {
		// A single field whose parent is not an ArrayField. A single array element makes
		// allArrayElements true and so gives false here.
		return fields.size() == 1 && !allArrayElements();
	}

	public boolean areFieldsSelected() {
		// With a mixed selection of one array element and one named field, this and
		// isArrayElementSelected are both false. Neither field command branch applies to it.
		return fields.size() > 1 && fields.stream().noneMatch(f -> f.getParent() instanceof ArrayField);
	}

	public boolean isArrayElementSelected() {
		return allArrayElements();
	}

	private boolean singleValueOf(FieldType type) {
		// The size check comes first so get(0) is only reached when exactly one field is selected.
		return fields.size() == 1 && fields.get(0).getType() == type;
	}

	public boolean isObjectValue() {
		return singleValueOf(FieldType.OBJECT) || singleValueOf(FieldType.DOCUMENT);
	}

	public boolean isArrayValue() {
		return singleValueOf(FieldType.ARRAY) || singleValueOf(FieldType.ARRAY_DOCUMENT);
	}

	// ---------------------------------------------------------------- the commands

	public boolean canEdit() {
		return editEnabled && !readOnly;
	}

	public boolean canView() {
		return viewEnabled && documentCount > 0;
	}

	public boolean canEditDocument() {
		// Goes through canEdit, so editEnabled and readOnly both apply as well as the visibility
		// flag and a single-document count.
		return canEdit() && editDocumentVisible && documentCount == 1;
	}

	public boolean canViewDocument() {
		return viewEnabled && documentCount == 1;
	}

	public boolean canViewValue() {
		return fields.size() == 1;
	}

	public boolean canDuplicate() {
		// Needs at least one document but ignores fields. A document count of 3 with one field
		// selected still allows duplicating.
		return duplicateEnabled && cloneDocumentVisible && !readOnly && documentCount > 0;
	}

	public boolean canCopyDocument() {
		return copyEnabled && documentCount == 1;
	}

	public boolean canCopyDocuments() {
		return copyEnabled && multiCopyEnabled && documentCount > 1;
	}

	public boolean canCopyValue() {
		return copyEnabled && !fields.isEmpty();
	}

	public boolean canDeleteDocument() {
		return deleteEnabled && deleteDocumentVisible && !readOnly && documentCount == 1;
	}

	public boolean canDeleteDocuments() {
		// The flag that applies depends on the count. With 3 documents, multiDeleteEnabled
		// decides; with 1, deleteEnabled decides; with 0, the result is false regardless of flags.
		return (documentCount > 1 ? multiDeleteEnabled : deleteEnabled) && deleteDocumentVisible && !readOnly
				&& documentCount > 0;
	}

	public boolean canInsert() {
		return insertDocumentVisible && !readOnly;
	}

	public boolean canInsertField() {
		// Adds a named field to the one selected document. Example: count 1 with a single ARRAY
		// value selected gives false, and the command moves to canInsertArrayValue.
		return fieldEditEnabled && addFieldVisible && !readOnly && documentCount == 1 && !isArrayValue()
				&& !isArrayElementSelected();
	}

	public boolean canInsertArrayValue() {
		// No document count is checked: a single array value, or a selection made only of array
		// elements, is enough.
		return fieldEditEnabled && addFieldVisible && !readOnly && (isArrayValue() || isArrayElementSelected());
	}

	public boolean canRenameField() {
		// Uses isFieldSelected, so a lone array element, which has an index rather than a name,
		// cannot be renamed.
		return fieldEditEnabled && renameFieldVisible && !readOnly && isFieldSelected();
	}

	public boolean canEditValue() {
		// Exactly one field, of any type and any parent, including an array element.
		return fieldEditEnabled && editValueVisible && !readOnly && fields.size() == 1;
	}

	public boolean canSetNull() {
		// Any non-empty field selection, so several values can be set to null at once.
		return fieldEditEnabled && fieldNullVisible && !readOnly && !fields.isEmpty();
	}

	public boolean canRemoveField() {
		return fieldEditEnabled && removeFieldVisible && !readOnly && !fields.isEmpty();
	}

	public boolean canChangeType() {
		return fieldEditEnabled && changeTypeVisible && !readOnly && fields.size() == 1;
	}

	public boolean canPaste() {
		return pasteEnabled && pasteDocumentsVisible && !readOnly;
	}

	public boolean canUpdate() {
		// Needs documents in the result but no selection, unlike the single-document commands.
		return updateVisible && !readOnly && hasDocuments;
	}

	public boolean canDeleteAll() {
		return deleteAllVisible && !readOnly;
	}

	public boolean canReloadAll() {
		return hasDocuments;
	}

	public boolean canRefresh() {
		return true;
	}

	public boolean canKill() {
		// Depends only on the document count, not on readOnly or any flag.
		return documentCount > 0;
	}

	public boolean canStepIntoColumn() {
		// Only a single OBJECT, DOCUMENT, ARRAY or ARRAY_DOCUMENT value qualifies. Two selected
		// objects give false because singleValueOf needs exactly one field.
		return isObjectValue() || isArrayValue();
	}

	public boolean canStepIntoIndividually() {
		return isObjectValue() || isArrayValue();
	}

	public boolean canStepOut() {
		return parentView;
	}

	public boolean canExport() {
		// readOnly is not tested, since export does not change the view's documents. Both flags
		// must be true.
		return exportVisible && exportEnabled;
	}

	public boolean canImport() {
		// Unlike canExport, import also requires a writable view.
		return importVisible && importEnabled && !readOnly;
	}

	// ---------------------------------------------------------------- set by the view and its owner

	public void setHasDocuments(boolean hasDocuments) {
		this.hasDocuments = hasDocuments;
	}

	public void setCopyEnabled(boolean copyEnabled) {
		this.copyEnabled = copyEnabled;
	}

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public void setImportEnabled(boolean importEnabled) {
		this.importEnabled = importEnabled;
	}

	public void setEditEnabled(boolean editEnabled) {
		this.editEnabled = editEnabled;
	}

	public void setFieldEditEnabled(boolean fieldEditEnabled) {
		this.fieldEditEnabled = fieldEditEnabled;
	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	public void setMultiDeleteEnabled(boolean multiDeleteEnabled) {
		this.multiDeleteEnabled = multiDeleteEnabled;
	}

	public void setMultiCopyEnabled(boolean multiCopyEnabled) {
		this.multiCopyEnabled = multiCopyEnabled;
	}

	public void setViewEnabled(boolean viewEnabled) {
		this.viewEnabled = viewEnabled;
	}

	public void setDuplicateEnabled(boolean duplicateEnabled) {
		this.duplicateEnabled = duplicateEnabled;
	}

	public void setPasteEnabled(boolean pasteEnabled) {
		this.pasteEnabled = pasteEnabled;
	}

	public void setExportVisible(boolean exportVisible) {
		this.exportVisible = exportVisible;
	}

	public void setImportVisible(boolean importVisible) {
		this.importVisible = importVisible;
	}

	public void setInsertDocumentVisible(boolean visible) {
		this.insertDocumentVisible = visible;
	}

	public void setEditDocumentVisible(boolean visible) {
		this.editDocumentVisible = visible;
	}

	public void setDeleteDocumentVisible(boolean visible) {
		this.deleteDocumentVisible = visible;
	}

	public void setPasteDocumentsVisible(boolean visible) {
		this.pasteDocumentsVisible = visible;
	}

	public void setCloneDocumentVisible(boolean visible) {
		this.cloneDocumentVisible = visible;
	}

	public void setAddFieldVisible(boolean visible) {
		this.addFieldVisible = visible;
	}

	public void setEditFieldVisible(boolean visible) {
		this.editFieldVisible = visible;
	}

	public void setRemoveFieldVisible(boolean visible) {
		this.removeFieldVisible = visible;
	}

	public void setRenameFieldVisible(boolean visible) {
		this.renameFieldVisible = visible;
	}

	public void setEditValueVisible(boolean visible) {
		this.editValueVisible = visible;
	}

	public void setFieldNullVisible(boolean visible) {
		this.fieldNullVisible = visible;
	}

	public void setChangeTypeVisible(boolean visible) {
		this.changeTypeVisible = visible;
	}

	public void setDeleteAllVisible(boolean visible) {
		this.deleteAllVisible = visible;
	}

	public void setUpdateVisible(boolean visible) {
		this.updateVisible = visible;
	}

	/** Whether the menu shows the editing commands at all (a read-only view hides them). */
	public boolean isEditDocumentVisible() {
		// Returns only the stored flag. The document commands combine it with readOnly and the
		// selection themselves.
		return editDocumentVisible;
	}

	public boolean isEditFieldVisible() {
		return editFieldVisible;
	}
}
