/*
 * Shows a list of documents in an SWT tree viewer with three columns: key, value and type. The
 * DocumentList passed to setDocuments is the viewer's input. Its documents are the top rows, and
 * each field's child fields sit below it. The label providers read the current list and display
 * mode at draw time, so changing either needs a viewer refresh. The static valueText, jsonValue
 * and jsonField turn any field into text through one shared converter and need no tree.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

import app.utils.SerializationMode;
import t3.utils.bson.DbObjectConverter;
import t3.utils.document.ArrayField;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.FieldType;

/**
 * The tree view of a results grid: one row per document, with its fields below it, in the columns
 * Key, Value and Type. Values are shortened as the value display mode says.
 */
public class DocumentTree extends Composite {
	/**
	 * One converter instance serves every call of the static text methods.
	 */
	private static final DbObjectConverter CONVERTER = new DbObjectConverter();

	private final TreeViewer viewer;
	/** The control a host may paint or colour; the tree itself. */
	public final Control frame;
	public final Control control;
	/**
	 * Starts as an empty list so the viewer has input before setDocuments runs; keyText numbers
	 * documents by their position in this list.
	 */
	private DocumentList documents = DocumentList.create("");
	private ValueDisplayMode displayMode = ValueDisplayMode.COMPACT;

	public DocumentTree(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		// Hash lookup lets refresh(field) and select(field) find the row of an element without
		// walking the tree.
		viewer.setUseHashlookup(true);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		frame = tree;
		control = tree;

		TreeViewerColumn key = new TreeViewerColumn(viewer, SWT.LEFT);
		key.getColumn().setText("Key");
		key.getColumn().setWidth(250);
		key.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return keyText(element);
			}

			@Override
			public Image getImage(Object element) {
				// A document row gets the object icon; every other row gets the icon of its field
				// type.
				return element instanceof Document2 ? FieldTypeTableIcons.findImage(FieldType.OBJECT)
						: FieldTypeTableIcons.findImage(((DocumentField) element).getType());
			}
		});
		TreeViewerColumn value = new TreeViewerColumn(viewer, SWT.LEFT);
		value.getColumn().setText("Value");
		value.getColumn().setWidth(350);
		value.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Documents are cast to DocumentField here too, so their value text comes from
				// valueText like any field.
				return shorten(valueText((DocumentField) element));
			}
		});
		TreeViewerColumn type = new TreeViewerColumn(viewer, SWT.LEFT);
		type.getColumn().setText("Type");
		type.getColumn().setWidth(120);
		type.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof Document2 ? "Document" : ((DocumentField) element).getType().getDescription();
			}
		});
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The top rows are the input list's documents; the other methods treat every row,
				// documents included, as a DocumentField.
				return ((DocumentList) input).getDocuments().toArray();
			}

			@Override
			public Object[] getChildren(Object parent) {
				return ((DocumentField) parent).getChildFields().toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((DocumentField) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((DocumentField) element).hasChildren();
			}
		});
		viewer.setInput(documents);
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	public Tree getTree() {
		return viewer.getTree();
	}

	public void setDocuments(DocumentList documents, boolean expandFirst, boolean expandAll) {
		this.documents = documents;
		viewer.setInput(documents);
		// Expansion runs after setInput because the new rows start collapsed. expandAll wins over
		// expandFirst, and expandFirst does nothing on an empty list.
		if (expandAll) {
			viewer.expandAll();
		} else if (expandFirst && documents.size() > 0) {
			viewer.setExpandedState(documents.getFirstDocument(), true);
		}
	}

	public void setDisplayMode(ValueDisplayMode displayMode) {
		this.displayMode = displayMode;
		viewer.refresh();
	}

	public void setShowTypes(boolean showTypes) {
		// Column 2 is Type, the third column created. It is hidden by zero width rather than
		// removed, so the column indices stay the same.
		viewer.getTree().getColumn(2).setWidth(showTypes ? 120 : 0);
	}

	public void refresh() {
		viewer.refresh();
	}

	/** Shows the field's row again (after its value changed). */
	public void refresh(DocumentField field) {
		viewer.refresh(field);
	}

	public List<DocumentField> getSelection() {
		List<DocumentField> result = new ArrayList<>();
		for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
			result.add((DocumentField) o);
		}
		return result;
	}

	public void select(DocumentField field) {
		// Null clears the selection; true scrolls the selected row into view.
		viewer.setSelection(field == null ? StructuredSelection.EMPTY : new StructuredSelection(field), true);
	}

	public void selectAll() {
		viewer.getTree().selectAll();
	}

	private String keyText(Object element) {
		DocumentField field = (DocumentField) element;
		if (field instanceof Document2) {
			// indexOf is zero-based and the label is one-based. For example, the third document
			// with _id 5 shows as "(3) 5", and a document missing from the list shows as "(0)".
			int index = documents.getDocuments().indexOf(field);
			Object id = ((Document2) field).getFieldValue("_id");
			String idText = id == null ? "" : " " + shorten(valueText(((Document2) field).getField("_id")));
			return "(" + (index + 1) + ")" + idText;
		}
		// An element of an array shows its name in brackets, so a field named 2 shows as "[2]".
		if (field.getParent() instanceof ArrayField) {
			return "[" + field.getName() + "]";
		}
		return field.getName();
	}

	private String shorten(String text) {
		// In compact mode, text over 120 characters keeps its first 120 and gains "...": 200
		// characters become 123. Other text has its newlines turned into spaces so the row stays
		// on one line.
		if (displayMode.isCompact() && text.length() > 120) {
			return text.substring(0, 120) + "...";
		}
		return text.replace('\n', ' ');
	}

	/**
	 * The value as the tree and the "copy value as text" command show it: a string as it is,
	 * objects and arrays by their size, anything else in shell notation.
	 */
	public static String valueText(DocumentField field) {
		if (field == null) {
			return "";
		}
		// Arrays are checked before containers so they get the element wording.
		if (field instanceof ArrayField) {
			// One element reads "[ 1 element ]"; three read "[ 3 elements ]".
			int n = field.getChildCount();
			return "[ " + n + (n == 1 ? " element ]" : " elements ]");
		}
		if (field instanceof ContainerField) {
			int n = field.getChildCount();
			return "{ " + n + (n == 1 ? " field }" : " fields }");
		}
		// Strings show without quotes. A string with a null value falls through to the shell
		// notation.
		if (field.getType() == FieldType.STRING && field.getValue() != null) {
			return field.getValue().toString();
		}
		return jsonValue(field);
	}

	/** The value of the field in shell notation, objects and arrays in full. */
	public static String jsonValue(DocumentField field) {
		// FIELD_VALUE_ONLY leaves out the field name, which jsonField keeps with NONE.
		return CONVERTER.export(field, SerializationMode.FIELD_VALUE_ONLY).text;
	}

	/** The field with its name in shell notation. */
	public static String jsonField(DocumentField field) {
		return CONVERTER.export(field, SerializationMode.NONE).text;
	}
}
