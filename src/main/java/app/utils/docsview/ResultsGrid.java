/*
 * Keeps one list of documents and shows it in one of three stacked views: a tree, a table or
 * read-only JSON text. showDocuments loads only the view on top and marks the other two stale, and
 * setViewType loads a stale view when it comes to the top, so each view is filled only once per
 * list. Commands from the table and text views pass through ActionRelay to whatever actions object
 * is current at call time. Tree keys are matched against a context rebuilt on each press. Context
 * menus are emptied and refilled by every grid listener each time they open.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AuthContext;
import app.utils.DocConverter;
import t3.utils.bson.DbObjectConverter;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;

/**
 * The result area of a documents view: the same documents shown as a tree, a table or JSON text,
 * one at a time. It reports selections and commands to its owner's EditorActions and lets the
 * owner fill its context menus.
 */
public class ResultsGrid extends Composite {
	/**
	 * Not final: setController swaps it. The relay and the key bindings read this field at call
	 * time, so the swap takes effect at once.
	 */
	private EditorActions actions;
	private final AuthContext settings;
	private final StackLayout stack = new StackLayout();
	private final DocumentTree treeView;
	private final DocsPanel tableView;
	private final DocsView textView;
	private final List<GridListener> listeners = new ArrayList<>();
	/**
	 * Starts at the tree, matching the top control set at the end of the constructor.
	 */
	private ViewConfig viewType = ViewConfig.TREE_VIEW;
	/**
	 * Never null: showDocuments swaps a null for an empty list too, so size, rename and lookup
	 * calls need no null check.
	 */
	private DocumentList documents = DocumentList.create("");
	private boolean expandFirst = true;
	private boolean expandAll;
	/** The views that still show older documents than the current ones. */
	private final Set<Control> stale = new LinkedHashSet<>();

	/**
	 * A null settings or converter gets a default. If the owner also listens to the grid, it
	 * becomes the first listener and fills the menus before any listener added later.
	 */
	public ResultsGrid(Composite parent, EditorActions owner, AuthContext settings, DocConverter converter) {
		super(parent, SWT.NONE);
		this.actions = owner;
		this.settings = settings == null ? new AuthContext() : settings;
		DocConverter docConverter = converter == null ? new DbObjectConverter() : converter;
		if (owner instanceof GridListener) {
			listeners.add((GridListener) owner);
		}
		setLayout(stack);
		// Built before the table and text views so they can report to it, not to the owner
		// directly. The owner may then be replaced without rebuilding them.
		EditorActions relay = new ActionRelay();
		treeView = new DocumentTree(this);
		tableView = new DocsPanel(this, relay, docConverter, null, true);
		textView = new DocsView(this, SWT.NONE, relay, docConverter);
		// The JSON text shows documents but cannot be typed into.
		textView.getEditor().getViewer().getTextWidget().setEditable(false);
		treeView.setDisplayMode(AppSettings.getInstance().getValueDisplayMode());
		hookTree();
		installMenu(treeView.getTree(), this::treeContext);
		// The text view works out its own menu state, and the grid listeners then fill the menu
		// from it.
		installMenu(textView.getEditor().getViewer().getTextWidget(), () -> textView.buildMenuState());
		// The table builds its own menu and state. Here every grid listener is only asked to fill
		// it, in the order they were added.
		tableView.setMenuListener((menu, context) -> {
			for (GridListener listener : listeners) {
				listener.fillMenu(menu, context);
			}
		});
		stack.topControl = treeView;
	}

	// ---------------------------------------------------------------- configuration

	/** Sets whether documents are edited, the tree (or else the table) view, field types and expansion. */
	public void configure(boolean editable, boolean treeView, boolean showFieldTypes, boolean expandAll) {
		this.settings.setEditable(editable);
		this.expandAll = expandAll;
		this.treeView.setShowTypes(showFieldTypes);
		// The boolean parameter shadows the tree field, so the field is reached through this.
		// False chooses the table, never the JSON view.
		setViewType(treeView ? ViewConfig.TREE_VIEW : ViewConfig.TABLE_VIEW);
	}

	/** Sets whether documents are edited, the view, and whether the first (or every) document is expanded. */
	public void configure(boolean editable, ViewConfig viewType, boolean expandFirst, boolean expandAll) {
		this.settings.setEditable(editable);
		this.expandFirst = expandFirst;
		this.expandAll = expandAll;
		setViewType(viewType);
	}

	/** Sets whether documents are edited and the view; the pane weights are those of a split layout. */
	public void configure(boolean editable, ViewConfig viewType, int leftWeight, int rightWeight) {
		this.settings.setEditable(editable);
		setViewType(viewType);
	}

	/** Starts the grid, with (or without) the first document expanded. */
	public void init(boolean expandFirst) {
		// Shows the current list again, so the top view reloads with the new expansion flag and
		// the other two are marked stale.
		this.expandFirst = expandFirst;
		showDocuments(documents);
	}

	public AuthContext getViewSettings() {
		return settings;
	}

	/** The actions the views report commands to. */
	public void setController(EditorActions controller) {
		this.actions = controller;
	}

	public void addGridListener(GridListener listener) {
		listeners.add(listener);
	}

	/**
	 * Drops every listener, the owner included if it was one, so only this listener fills menus
	 * from now on.
	 */
	public void setListener(GridListener listener) {
		listeners.clear();
		listeners.add(listener);
	}

	public void addResultsListener(GridListener listener) {
		addGridListener(listener);
	}

	// ---------------------------------------------------------------- the views

	public DocumentTree getTreeView() {
		return treeView;
	}

	/**
	 * The same tree as getTreeView.
	 */
	public DocumentTree getLeftPane() {
		return treeView;
	}

	public DocsPanel getTableView() {
		return tableView;
	}

	/**
	 * The same table as getTableView.
	 */
	public DocsPanel getRightPane() {
		return tableView;
	}

	public DocsView getTextView() {
		return textView;
	}

	public ViewConfig getViewType() {
		return viewType;
	}

	public void setViewType(ViewConfig viewType) {
		// A null gives the tree. Any value other than table or JSON also shows the tree.
		this.viewType = viewType == null ? ViewConfig.TREE_VIEW : viewType;
		Control top = this.viewType == ViewConfig.TABLE_VIEW ? tableView
				: this.viewType == ViewConfig.JSON_VIEW ? textView : treeView;
		stack.topControl = top;
		// Set.remove is true only if the view was stale. Example: a list shown while the tree is
		// on top leaves table and text stale. Switching to the table loads it once. Switching back
		// to the tree loads nothing, since the tree was never stale.
		if (stale.remove(top)) {
			load(top);
		}
		// Lays out this composite and its children again so the new top control is drawn.
		layout(true, true);
	}

	public void setViewType(ViewTypeLabel label) {
		setViewType(label == ViewTypeLabel.TABLE ? ViewConfig.TABLE_VIEW
				: label == ViewTypeLabel.JSON ? ViewConfig.JSON_VIEW : ViewConfig.TREE_VIEW);
	}

	public void showTreeView() {
		setViewType(ViewConfig.TREE_VIEW);
	}

	public void showTableView() {
		setViewType(ViewConfig.TABLE_VIEW);
	}

	public void showJsonView() {
		setViewType(ViewConfig.JSON_VIEW);
	}

	/**
	 * Follows viewType, which setViewType keeps in step with the top control.
	 */
	public boolean isTextViewActive() {
		return viewType == ViewConfig.JSON_VIEW;
	}

	/**
	 * The tree and the table take the new mode. The table's columns are reset so they are rebuilt
	 * with it. The JSON text is left as it is.
	 */
	public void setValueDisplayMode(ValueDisplayMode mode) {
		treeView.setDisplayMode(mode);
		tableView.setStyleSettings(mode);
		tableView.resetColumns();
	}

	// ---------------------------------------------------------------- the documents

	/** Shows the documents in the visible view; the others load them when they are shown. */
	public void showDocuments(DocumentList documents) {
		this.documents = documents == null ? DocumentList.create("") : documents;
		// All three are marked first and the top one is then unmarked, so whichever view is
		// showing loads now and the rest wait.
		stale.add(treeView);
		stale.add(tableView);
		stale.add(textView);
		Control top = stack.topControl;
		stale.remove(top);
		load(top);
	}

	/**
	 * Only one view is filled per call. Any control that is neither tree nor table is treated as
	 * the text view.
	 */
	private void load(Control view) {
		if (view == treeView) {
			treeView.setDocuments(documents, expandFirst, expandAll);
		} else if (view == tableView) {
			tableView.loadDocuments(documents);
		} else {
			textView.setDocuments(documents, false);
		}
	}

	public DocumentList getDocumentList() {
		return documents;
	}

	/** The documents shown, to be found by the key field of the view settings. */
	public ResultCollection getCollection() {
		// A new lookup over the current list each time. It uses the key field the settings hold at
		// that moment, so it does not follow a later showDocuments.
		return new ResultCollection(documents, settings.getKeyField());
	}

	public void setCollectionName(String collectionName) {
		// Renames the current list only. A list passed later to showDocuments keeps its own name.
		documents.setName(collectionName);
	}

	/** Shows a changed field (or document) again in every view. */
	public void refreshField(DocumentField field) {
		// The tree is refreshed in place: the whole tree when there is no field or document,
		// otherwise only that document. So the tree is never marked stale here.
		if (field == null || field.getDocument() == null) {
			treeView.refresh();
		} else {
			treeView.refresh(field.getDocument());
		}
		// Table and text are marked stale and rebuilt from the list. The one on top is rebuilt
		// now, the other when it is next shown.
		stale.add(tableView);
		stale.add(textView);
		Control top = stack.topControl;
		if (stale.remove(top)) {
			load(top);
		}
	}

	/** The documents the selection of the visible view covers, each once, in view order. */
	public List<Document2> getSelectedDocuments() {
		// The set drops repeats while keeping order. Example: two fields of the same document
		// selected in the tree give that document once.
		Set<Document2> result = new LinkedHashSet<>();
		if (stack.topControl == treeView) {
			for (DocumentField field : treeView.getSelection()) {
				if (field.getDocument() != null) {
					result.add(field.getDocument());
				}
			}
		} else if (stack.topControl == tableView) {
			for (Object o : tableView.getUniqueSelectedDocs()) {
				result.add((Document2) o);
			}
		} else {
			for (Object o : textView.getSelectedDocuments()) {
				result.add((Document2) o);
			}
		}
		// A copy as a list, so later changes to the selection do not reach the caller.
		return new ArrayList<>(result);
	}

	/** The selected fields that are not whole documents. */
	public List<DocumentField> getSelectedFields() {
		// The JSON view gives no fields, only documents. Tree rows that are whole documents are
		// left out.
		List<DocumentField> result = new ArrayList<>();
		if (stack.topControl == treeView) {
			for (DocumentField field : treeView.getSelection()) {
				if (!(field instanceof Document2)) {
					result.add(field);
				}
			}
		} else if (stack.topControl == tableView) {
			DocumentField field = tableView.getSelectedField();
			if (field != null && !(field instanceof Document2)) {
				result.add(field);
			}
		}
		return result;
	}

	/** The selected field, or the selected document, or null. */
	public DocumentField getSelectedField() {
		// Fields come first. The selected document is returned only when no plain field is
		// selected, and only the first of each.
		List<DocumentField> fields = getSelectedFields();
		if (!fields.isEmpty()) {
			return fields.get(0);
		}
		List<Document2> docs = getSelectedDocuments();
		return docs.isEmpty() ? null : docs.get(0);
	}

	public DocumentField getFocusedField() {
		return getSelectedField();
	}

	/** Selects the field of the document with the given name (the document itself for a null name). */
	public void selectField(Document2 document, String fieldName) {
		// The document must not be null. A null name or a name the document lacks selects the
		// whole document.
		DocumentField field = fieldName == null ? document : document.getField(fieldName);
		if (field == null) {
			field = document;
		}
		if (stack.topControl == tableView) {
			tableView.selectField(field);
		} else if (stack.topControl == textView) {
			// The text view can only scroll to the whole document, so the field is not used there.
			textView.revealDocument(document);
		} else {
			treeView.select(field);
		}
	}

	/**
	 * The table is not asked to select anything here, but the actions are told the selection
	 * changed whichever view is on top.
	 */
	public void selectAll() {
		if (stack.topControl == treeView) {
			treeView.selectAll();
		} else if (stack.topControl == textView) {
			textView.getEditor().getViewer().getTextWidget().selectAll();
		}
		actions.selectionChanged();
	}

	/** The state of the visible view's selection, for menus and shortcuts. */
	public ContextMenu buildContext() {
		if (stack.topControl == tableView) {
			return tableView.buildMenuState();
		}
		if (stack.topControl == textView) {
			return textView.buildMenuState();
		}
		return treeContext();
	}

	private ContextMenu treeContext() {
		// Read-only when either the actions say so or the settings forbid editing. This is the
		// same rule ActionRelay.isReadOnly applies for the other views.
		ContextMenu context = new ContextMenu(actions.isReadOnly() || !settings.isEditable());
		context.setHasDocuments(documents.size() > 0);
		// Counted from the view on top. Both callers use this only while the tree is showing: its
		// menu and its keys.
		context.setDocumentCount(getSelectedDocuments().size());
		context.setFields(getSelectedFields());
		return context;
	}

	// ---------------------------------------------------------------- menus and keys

	private void installMenu(Control control, java.util.function.Supplier<ContextMenu> context) {
		// The state is worked out once per opening and shared by all listeners. Old items are
		// disposed first so they do not pile up across openings.
		Menu menu = new Menu(control);
		control.setMenu(menu);
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				ContextMenu state = context.get();
				for (GridListener listener : listeners) {
					listener.fillMenu(menu, state);
				}
			}
		});
	}

	private void hookTree() {
		// MOD1 is the platform's main modifier, Ctrl or Command. Each binding with a condition is
		// tested against a context built at the moment the key is pressed.
		ActionRegistry bindings = new ActionRegistry();
		bindings.bind(SWT.MOD1 | SWT.ALT, '1').perform(() -> actions.showTreeView());
		bindings.bind(SWT.MOD1 | SWT.ALT, '2').perform(() -> actions.showTableView());
		bindings.bind(SWT.MOD1 | SWT.ALT, '3').perform(() -> actions.showJsonView());
		bindings.bind(SWT.MOD1, 'j').when((Predicate<ContextMenu>) ContextMenu::canEditDocument).perform(() -> actions.editDocument());
		bindings.bindKey(SWT.F3).when((Predicate<ContextMenu>) ContextMenu::canViewDocument).perform(() -> actions.viewDocument());
		bindings.bind(SWT.MOD1, 'd').when((Predicate<ContextMenu>) ContextMenu::canDuplicate).perform(() -> actions.duplicateDocuments());
		bindings.bind(SWT.MOD1 | SWT.SHIFT, 'c').when((Predicate<ContextMenu>) c -> c.canCopyDocument() || c.canCopyDocuments())
				.perform(() -> actions.copyDocuments());
		// The three copy forms differ only in modifiers: Ctrl+Alt+Shift+C copies the field name,
		// Ctrl+Alt+C the field and Ctrl+C the value as text.
		bindings.bind(SWT.MOD1 | SWT.ALT | SWT.SHIFT, 'c').when((Predicate<ContextMenu>) ContextMenu::canCopyValue)
				.perform(() -> actions.copy(FieldDisplayMode.FIELD_NAME));
		bindings.bind(SWT.MOD1 | SWT.ALT, 'c').when((Predicate<ContextMenu>) ContextMenu::canCopyValue)
				.perform(() -> actions.copy(FieldDisplayMode.FIELD));
		bindings.bind(SWT.MOD1, 'c').when((Predicate<ContextMenu>) ContextMenu::canCopyValue)
				.perform(() -> actions.copy(FieldDisplayMode.VALUE_AS_TEXT));
		bindings.bind(SWT.MOD1, 'u').when((Predicate<ContextMenu>) ContextMenu::canUpdate).perform(() -> actions.updateDocuments(false));
		bindings.bind(SWT.MOD1, 'v').when((Predicate<ContextMenu>) ContextMenu::canPaste).perform(() -> actions.pasteDocuments());
		bindings.bind(SWT.MOD1, 'k').when((Predicate<ContextMenu>) ContextMenu::canInsertField).perform(() -> actions.insertField());
		// DEL is bound twice: for documents when the context is about documents and they may be
		// deleted, and for fields when a field may be removed.
		bindings.bindKey(SWT.DEL).when((Predicate<ContextMenu>) c -> c.isDocumentContext() && c.canDeleteDocuments())
				.perform(() -> actions.deleteDocuments());
		bindings.bindKey(SWT.DEL).when((Predicate<ContextMenu>) ContextMenu::canRemoveField).perform(() -> actions.deleteFields());
		bindings.bind(SWT.MOD1, 'a').perform(this::selectAll);
		treeView.getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Setting doit to false stops the tree's own handling of a key the bindings used.
				if (bindings.handle(e.keyCode, e.stateMask, treeContext())) {
					e.doit = false;
				}
			}
		});
		treeView.getTreeViewer().addSelectionChangedListener(e -> actions.selectionChanged());
		treeView.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Editing starts only for exactly one selected field that is neither a document
				// nor a container.
				List<DocumentField> fields = getSelectedFields();
				if (fields.size() == 1 && !(fields.get(0) instanceof ContainerField)) {
					actions.editValue();
				}
			}
		});
	}

	/**
	 * Passes the commands of the table and JSON views to the current actions, which the owner
	 * may replace after the views are built.
	 */
	private final class ActionRelay implements EditorActions {
		/**
		 * Each method reads the actions field when called, so a controller set later reaches the
		 * table and text views.
		 */
		@Override
		public boolean isReadOnly() {
			// Adds the settings' editable flag to what the actions report, so these views also
			// become read-only when editing is turned off.
			return actions.isReadOnly() || !settings.isEditable();
		}

		@Override
		public void selectionChanged() {
			actions.selectionChanged();
		}

		@Override
		public void showTreeView() {
			actions.showTreeView();
		}

		@Override
		public void showTableView() {
			actions.showTableView();
		}

		@Override
		public void showJsonView() {
			actions.showJsonView();
		}

		@Override
		public void refresh() {
			actions.refresh();
		}

		@Override
		public void reloadAll() {
			actions.reloadAll();
		}

		@Override
		public void viewDocument() {
			actions.viewDocument();
		}

		@Override
		public void viewValue() {
			actions.viewValue();
		}

		@Override
		public void editDocument() {
			actions.editDocument();
		}

		@Override
		public void editDocument(int selectionStart, int selectionEnd) {
			actions.editDocument(selectionStart, selectionEnd);
		}

		@Override
		public void editValue() {
			actions.editValue();
		}

		@Override
		public void insertDocument() {
			actions.insertDocument();
		}

		@Override
		public void insertDocuments(boolean fromClipboard) {
			actions.insertDocuments(fromClipboard);
		}

		@Override
		public void insertField() {
			actions.insertField();
		}

		@Override
		public void insertArrayValue() {
			actions.insertArrayValue();
		}

		@Override
		public void renameField() {
			actions.renameField();
		}

		@Override
		public void duplicateDocument() {
			actions.duplicateDocument();
		}

		@Override
		public void duplicateDocuments() {
			actions.duplicateDocuments();
		}

		@Override
		public void deleteDocument() {
			actions.deleteDocument();
		}

		@Override
		public void deleteDocuments() {
			actions.deleteDocuments();
		}

		@Override
		public void deleteFields() {
			actions.deleteFields();
		}

		@Override
		public void deleteArrayElements() {
			actions.deleteArrayElements();
		}

		@Override
		public void updateDocuments(boolean allDocuments) {
			actions.updateDocuments(allDocuments);
		}

		@Override
		public void updateFields(boolean allDocuments) {
			actions.updateFields(allDocuments);
		}

		@Override
		public void copy(FieldDisplayMode mode) {
			actions.copy(mode);
		}

		@Override
		public void copyDocuments() {
			actions.copyDocuments();
		}

		@Override
		public void paste() {
			actions.paste();
		}

		@Override
		public void pasteDocuments() {
			actions.pasteDocuments();
		}

		@Override
		public void setFieldValue(DocumentField field, t3.utils.document.FieldType type, Object value) {
			actions.setFieldValue(field, type, value);
		}

		@Override
		public void setFieldValueInList(DocumentField parent, List fields, int row, String name, t3.utils.document.FieldType type,
				Object value, ResultScope scope) {
			// The scope is handed on unchanged; the current actions decide which documents it
			// covers.
			actions.setFieldValueInList(parent, fields, row, name, type, value, scope);
		}
	}
}
