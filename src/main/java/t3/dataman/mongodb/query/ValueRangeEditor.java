/*
 * Query value editor for a range of values. The base class supplies the "from" editor, and this
 * class adds a "-" label and a second "to" editor in a four-column grid. The "to" value lives in
 * valueDocument, which listeners on the editor update before they save state. toInputSpec packs
 * the type and both bounds into a ValueRangeInputSpec, and that spec can rebuild the editor later.
 * A type change rebuilds the "to" editor and converts the stored value.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.docsview.widgets.editors.EditorBase;
import t3.utils.docsview.widgets.editors.NotifyingEditor;
import t3.utils.docsview.widgets.editors.TextEditor;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public final class ValueRangeEditor extends ValueEditorBase {
	// document serves as internal storage for the value
	DocumentField valueDocument;

	private EditorBase   editor;
	private Label        separatorLabel;
	
	private static final String valueRangeTypeName = "ValueRangeInput";

	public static ValueRangeEditor create(Composite parent, QueryNode owner, FieldType initialType,
			Object initialValue, ValueEditorCallbacks callbacks) {

		ValueRangeEditor valueEditor = new ValueRangeEditor(parent, owner, initialType, initialValue, callbacks);
		valueEditor.initialize();
		
		return valueEditor;
	}
	
	private ValueRangeEditor(Composite parent, QueryNode owner, FieldType initialType, Object initialValue, ValueEditorCallbacks callbacks) {
		super(parent, owner, initialType, initialValue, callbacks);
	}

	/**
	 * Restores an editor from saved state. It is first built as an empty STRING editor, then
	 * loadValue switches it to the saved type before both bounds are set. Parent, owner and
	 * callbacks are read from parms under those keys.
	 */
	ValueRangeEditor(ValueRangeInputSpec spec, Parameters parms) {
		this((Composite)parms.get("parent"), (QueryNode)parms.get("owner"), FieldType.STRING, "", (ValueEditorCallbacks)parms.get("callbacks"));
		loadValue(spec.getInputType());
		this.fromEditor.setValue(spec.getInputFrom());
		this.editor.setValue(spec.getInputTo());
	}
	
	@Override
	protected void buildLayout() {
		this.setLayout(LayoutBuilder.builder().
				numColumns(4).
				makeColumnsEqualWidth(false).
				margins(5, 5).
				spacing(0, 0).
				create());
	}
	
	@Override
	protected void configure(FieldType type, Object value) {
		// Types outside allowedTypes fall back to NUMBER with 0.0, so an unsupported type still
		// produces a working range editor.
		if (!allowedTypes.contains(type)) {
			type = FieldType.NUMBER;
			value = Double.valueOf(0.0);
		}
			
		// Disposing the previous separator and "to" editor keeps a repeated configure call from
		// adding a second set of widgets to the row.
		if (editor != null) {
			editor.dispose();
			editor = null;
		}
		
		if (separatorLabel != null) {
			separatorLabel.dispose();
			separatorLabel = null;
		}		
		
		// The "to" value starts over from the given value and type, and any earlier document is
		// dropped.
		valueDocument = new DocumentField("", type, value);

		// The grid lays children out in creation order, so any widgets the base creates here come
		// before the separator and "to" editor.
		super.configure(type, value);
				
		//
		// range separator
		//
		
		separatorLabel = new Label(this, SWT.NONE);
		separatorLabel.setText("-");
		separatorLabel.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(false, false).create());
		
		//
		// editor
		//
		
		// configure actual value editor
		if (type == FieldType.UNDEFINED) {
			editor = EditorFactory.create(FieldType.STRING, this);
		}else {
			editor = EditorFactory.create(type, this);
		}
		editor.setValue(value);
		
		// Text editors are watched through their Text widget and other notifying editors through a
		// value listener. Both paths copy the value into valueDocument, save state and notify
		// callbacks, while editors of neither kind are not tracked here.
		if (editor instanceof TextEditor) {
			TextEditor textEditor = (TextEditor) editor;
			textEditor.getText().addModifyListener(new TextModifyHandler(this, textEditor));
			textEditor.getText().addKeyListener(new ValueRangeKeyListener(this));
		}else if (editor instanceof NotifyingEditor) {
			final NotifyingEditor valueEditor = (NotifyingEditor) editor;
		
			valueEditor.addValueListener(event -> {
				valueDocument.setValue(valueEditor.getValue());
				saveState();
				callbacks.onValueChanged();
			});
		}

		editor.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(true, true).create());
		editor.setDefaultValue(value);
		
		// The refreshColors override dereferences separatorLabel and editor, so it may only run
		// after both have been rebuilt.
		refreshColors();
	}

	@Override
	protected void loadValue(FieldType type) {
		// Converts the current "to" value from its stored type to the new one, falling back to the
		// type's default when the result is null. For example, switching a NUMBER 5.0 to STRING
		// calls convert(NUMBER, 5.0, STRING).
		Object newValue = ValueConverter.convert(valueDocument.getType(), valueDocument.getValue(), type);
		if (newValue == null)
			newValue = ValueConverter.defaultValue(type);

		// newValue is computed from the document as it stood before super.loadValue, then set on
		// whatever editor exists afterwards.
		super.loadValue(type);

		editor.setValue(newValue);
	}
	
	public DocumentField getValueDocument() {
		return valueDocument;
	}
	
	@Override
	void refreshColors() {
		super.refreshColors();
		
		separatorLabel.setBackground(this.getBackground());
		editor.setBackground(this.getBackground());
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// A locked "to" editor keeps its own enabled state; only an unlocked one follows the
		// panel.
		if (TabFolderUtils.isLocked(editor) == false) {
			editor.setEnabled(enabled);
		}		
		super.setEnabled(enabled);
	}
	
	public static String getSubordinateStateKey() {
		return "valueEditor";
	}
	
	public final ValueRangeInputSpec toInputSpec() {
		ValueRangeInputSpec spec = new ValueRangeInputSpec();
		
		// The range type and the "from" bound come from the base class's document, and the "to"
		// bound comes from valueDocument.
		DocumentField fromField = currentDocument();
		
		// The type is stored as a Mongo type id, which getInputType maps back with
		// FieldType.fromMongoTypeId.
		spec.set("input.type", fromField.getType().getMongoTypeId());
		spec.set("input.from", fromField.getValue());
		spec.set("input.to", this.valueDocument.getValue());
		
		return spec;
	}
	
	@Override
	public State captureState() {
		return toInputSpec();
	}
}
