package t3.dataman.mongodb.query;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.docsview.widgets.editors.EditorBase;
import t3.utils.docsview.widgets.editors.NotifyingEditor;
import t3.utils.docsview.widgets.editors.TextEditor;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * The value of a condition in the query builder: a choice of its type and an input for a value of
 * that type. Changes are reported to the builder's callbacks, and a commit key runs the query.
 */
public class ValueEditorBase extends BaseComposite {
	protected final Set<FieldType> allowedTypes = EnumSet.of(FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT,
			FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.OBJECT_ID, FieldType.BOOLEAN, FieldType.DATE, FieldType.NULL);
	final QueryNode owner;
	final ValueEditorCallbacks callbacks;
	protected EditorBase fromEditor;
	private FieldType type;
	private ToolBar typeBar;
	private ToolItem typeItem;

	public ValueEditorBase(Composite parent, QueryNode owner, FieldType initialType, Object initialValue, ValueEditorCallbacks callbacks) {
		super(parent, SWT.NONE);
		this.owner = owner;
		this.callbacks = callbacks;
		buildLayout();
		configure(initialType, initialValue);
	}

	protected void buildLayout() {
		setLayout(LayoutBuilder.builder().numColumns(2).makeColumnsEqualWidth(false).margins(0, 0).spacing(0, 0).create());
	}

	/** Builds the type choice and the input for a value of the type. */
	protected void configure(FieldType type, Object value) {
		if (!allowedTypes.contains(type)) {
			type = FieldType.STRING;
			value = "";
		}
		this.type = type;
		if (typeBar != null) {
			typeBar.dispose();
		}
		if (fromEditor != null) {
			fromEditor.dispose();
		}
		typeBar = new ToolBar(this, SWT.FLAT);
		typeBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		typeItem = new ToolItem(typeBar, SWT.DROP_DOWN);
		typeItem.setText(type.getDescription());
		typeItem.setToolTipText("The type of the value");
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		typeBar.addDisposeListener(e -> menu.dispose());
		for (FieldType allowed : allowedTypes) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(allowed.getDescription());
			item.addListener(SWT.Selection, e -> {
				loadValue(allowed);
				layout(true, true);
				callbacks.onValueChanged();
			});
		}
		typeItem.addListener(SWT.Selection, e -> {
			Rectangle bounds = typeItem.getBounds();
			menu.setLocation(typeBar.toDisplay(bounds.x, bounds.y + bounds.height));
			menu.setVisible(true);
		});
		fromEditor = EditorFactory.create(type, this);
		fromEditor.setValue(value);
		fromEditor.setDefaultValue(value);
		fromEditor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		if (fromEditor instanceof TextEditor) {
			((TextEditor) fromEditor).getText().addModifyListener(e -> {
				saveState();
				callbacks.onValueChanged();
			});
			((TextEditor) fromEditor).getText().addKeyListener(new EditorKeyListener(this));
		} else if (fromEditor instanceof NotifyingEditor) {
			((NotifyingEditor) fromEditor).addValueListener(v -> {
				saveState();
				callbacks.onValueChanged();
			});
		}
		refreshColors();
	}

	/** Changes the type, keeping as much of the value as the new type can hold. */
	protected void loadValue(FieldType newType) {
		Object value = ValueConverter.convert(type, fromEditor.getValue(), newType);
		configure(newType, value == null ? ValueConverter.defaultValue(newType) : value);
	}

	/** The value entered, with its type. */
	public DocumentField currentDocument() {
		return new DocumentField("", type, fromEditor.getValue());
	}

	void refreshColors() {
		setBackground(getParent().getBackground());
		typeBar.setBackground(getBackground());
		fromEditor.setBackground(getBackground());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		typeBar.setEnabled(enabled);
		fromEditor.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		// also asked while the editor is disposed with the focus in it: a disposed input takes none
		Control input = fromEditor instanceof TextEditor ? ((TextEditor) fromEditor).getText() : fromEditor;
		return !input.isDisposed() && input.setFocus();
	}

	/** A single value keeps no state of its own; its condition stores it. */
	@Override
	public State captureState() {
		return null;
	}
}
