/*
 * One editable row of the query builder: a field-name combo, an operator combo, a value editor
 * that is replaced whenever the operator or value changes, a remove button and an include check
 * box. Conditions are built through create, which runs initialize on the finished widgets, or
 * rebuilt by the state constructor from saved field, operator, type, value and inclusion. Edits to
 * the name or operator go through changed, which saves state and then notifies the group's
 * callbacks. buildQueryText turns the current widgets into a query fragment, and createState
 * records the same values for restoring.
 */
package t3.dataman.mongodb.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.SerializationMode;
import app.utils.TriState;
import t3.dataman.mongodb.ui.query.QueryConditionState;
import t3.utils.bson.DbObjectConverter;
import t3.utils.document.ContainerField;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.gui.ImageLoader;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TriStateCheckBox;

/**
 * A condition of the query builder on one field: its name, an operator (equals, greater than, in,
 * exists, between, ...) and the value or range it compares with.
 */
public class FieldCondition extends QueryNode {
	/** The name a condition has inside an elemMatch group when it tests the array elements themselves. */
	static final String ARRAY_ELEMENT = "<Array Element>";
	/**
	 * buildValueEditor and buildQueryText compare against these exact labels, so an unmatched
	 * label is treated as plain equality.
	 */
	static final String[] OPERATORS = { "equals", "not equals", "greater than", "greater than or equal", "less than",
			"less than or equal", "in", "not in", "contains", "exists", "does not exist", "between" };
	/**
	 * Shared by valueText to write values as query text.
	 */
	private static final DbObjectConverter CONVERTER = new DbObjectConverter();

	/**
	 * The holding group supplies the callbacks and handles removal and inclusion sync.
	 */
	final QueryGroup group;
	private final Combo nameCombo;
	private final Combo operatorCombo;
	private final Composite valueHolder;
	private final TriStateCheckBox includeButton;
	/**
	 * Collected by addSuggestion; finishSetup copies a snapshot of it into the proposal adapter.
	 */
	private final List<String> suggestions = new ArrayList<>();
	/**
	 * Null while the operator is "exists" or "does not exist"; currentType and currentValue then
	 * fall back to STRING and "".
	 */
	private ValueEditorBase valueEditor;
	/**
	 * Only kept for getDocument; it plays no part in the query text.
	 */
	private DocumentField document;
	private boolean arrayField;
	/**
	 * The live proposal adapter; each replacement disables the previous one first.
	 */
	private FieldNameSuggestions nameSuggestions;

	/**
	 * Use this rather than the private constructor so that initialize runs on the fully built
	 * widgets.
	 */
	public static FieldCondition create(Composite body, QueryGroup group) {
		FieldCondition condition = new FieldCondition(body, group);
		condition.initialize();
		return condition;
	}

	private FieldCondition(Composite body, QueryGroup group) {
		super(body, SWT.NONE, group);
		this.group = group;
		// Six columns: drag handle, name, operator, value holder, toolbar and include box.
		setLayout(LayoutBuilder.builder().numColumns(6).makeColumnsEqualWidth(false).margins(0, 2).spacing(5, 0).create());
		Label handle = new Label(this, SWT.NONE);
		handle.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/if_transform_move.png"));
		handle.setToolTipText("Drag this icon to move the condition");
		DragSource source = new DragSource(handle, DND.DROP_MOVE);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new TreeDragSource(this, () -> this));
		nameCombo = (Combo) ControlFactory.COMBO.createWidget(this);
		nameCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).hint(150, -1).create());
		nameCombo.setToolTipText("Field name");
		nameCombo.addModifyListener(e -> changed());
		operatorCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(this);
		operatorCombo.setItems(OPERATORS);
		// Starting on "equals" gives buildValueEditor a known operator when the first editor is
		// made.
		operatorCombo.select(0);
		// The editor is rebuilt with the current type and value before changed runs, so the saved
		// state reflects the new editor.
		operatorCombo.addListener(SWT.Selection, e -> {
			buildValueEditor(currentType(), currentValue());
			changed();
		});
		valueHolder = new Composite(this, SWT.NONE);
		valueHolder.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		valueHolder.setLayout(LayoutBuilder.builder().numColumns(1).margins(0, 0).spacing(0, 0).create());
		org.eclipse.swt.widgets.ToolBar toolBar = new org.eclipse.swt.widgets.ToolBar(this, SWT.FLAT);
		org.eclipse.swt.widgets.ToolItem remove = new org.eclipse.swt.widgets.ToolItem(toolBar, SWT.PUSH);
		remove.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cancel.png"));
		remove.setToolTipText("Remove this condition");
		remove.addListener(SWT.Selection, e -> {
			group.removeNode(this);
			group.relayout();
		});
		includeButton = new TriStateCheckBox(this);
		includeButton.setState(TriState.TRUE);
		includeButton.setToolTipText("Include this condition");
		// Inclusion changes go to the group's syncState rather than to changed.
		includeButton.addChangeListener(state -> group.syncState());
		// The first editor is an empty string under "equals".
		buildValueEditor(FieldType.STRING, "");
		// Both the name combo and the value area accept text drops, and each drop target keeps
		// that control's starting colours.
		for (Control target : new Control[] { nameCombo, valueHolder }) {
			DropTarget dropTarget = new DropTarget(target, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
			dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
			dropTarget.addDropListener(new ControlDropTarget(this, target, target.getBackground(), target.getForeground()));
		}
	}

	/** Rebuilds a condition from its saved state. */
	public FieldCondition(QueryConditionState state, Parameters params) {
		// The operator is set before the name and value because setOperator rebuilds the editor;
		// the saved type and value are then applied by a second rebuild.
		this((Composite) params.get("parent"), (QueryGroup) params.get("container"));
		arrayField = Boolean.TRUE.equals(state.get("arrayField"));
		setOperator((String) state.get("operator"));
		setFieldName((String) state.get("field"));
		FieldType type = FieldType.fromMongoTypeId((Integer) state.get("type"));
		// Types that map to UNKNOWN are edited as STRING.
		buildValueEditor(type == FieldType.UNKNOWN ? FieldType.STRING : type, state.get("value"));
		// Only an explicit false unchecks the box; a missing key leaves it included.
		includeButton.setState(Boolean.FALSE.equals(state.get("included")) ? TriState.FALSE : TriState.TRUE);
	}

	private void changed() {
		// State is saved before the callbacks are told, so they see the current values.
		saveState();
		group.getCallbacks().onValueChanged();
	}

	private FieldType currentType() {
		return valueEditor == null ? FieldType.STRING : valueEditor.currentDocument().getType();
	}

	private Object currentValue() {
		return valueEditor == null ? "" : valueEditor.currentDocument().getValue();
	}

	/**
	 * The old editor is disposed first, and both paths lay out the holder so it resizes to the new
	 * editor or to none.
	 */
	private void buildValueEditor(FieldType type, Object value) {
		if (valueEditor != null) {
			valueEditor.dispose();
			valueEditor = null;
		}
		String operator = getOperator();
		if ("exists".equals(operator) || "does not exist".equals(operator)) {
			valueHolder.layout(true, true);
			return;
		}
		// "between" gets a range editor; buildQueryText relies on that cast.
		valueEditor = "between".equals(operator) ? ValueRangeEditor.create(valueHolder, this, type, value, group.getCallbacks())
				: new ValueEditorBase(valueHolder, this, type, value, group.getCallbacks());
		valueEditor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		valueHolder.layout(true, true);
	}

	/**
	 * New names appear in the combo's list at once but are only proposed while typing after
	 * finishSetup.
	 */
	public void addSuggestion(String name) {
		suggestions.add(name);
		nameCombo.add(name);
	}

	/** Starts proposing the suggested names while a name is typed. */
	public void finishSetup() {
		if (nameSuggestions != null) {
			nameSuggestions.unregister();
		}
		nameSuggestions = new FieldNameSuggestions(nameCombo, suggestions.toArray(new String[0]));
	}

	@Override
	public void refreshFieldChoices() {
		// Combo.removeAll also clears the typed text, so the text is saved and put back
		// afterwards.
		String text = nameCombo.getText();
		nameCombo.removeAll();
		suggestions.clear();
		for (String name : group.getCallbacks().getValidationMessages()) {
			addSuggestion(name);
		}
		nameCombo.setText(text);
		finishSetup();
	}

	@Override
	void releaseHelpers() {
		if (nameSuggestions != null) {
			nameSuggestions.unregister();
		}
	}

	public void focusEditor() {
		// The exists operators leave no editor, so focus goes to the operator instead.
		if (valueEditor != null) {
			valueEditor.setFocus();
		} else {
			operatorCombo.setFocus();
		}
	}

	public void focusFieldName() {
		nameCombo.setFocus();
	}

	/** The field whose name and value the condition was made from; null for a blank condition. */
	public DocumentField getDocument() {
		return document;
	}

	/** Takes the name and the type and value of a field (such as one dropped from the results). */
	public void setDocument(DocumentField field) {
		this.document = field;
		// A null field only clears the reference; the widgets keep their values.
		if (field == null) {
			return;
		}
		setFieldName(field.getPath().isEmpty() ? field.getName() : field.getPath());
		// Container fields set only the name and keep the current editor.
		if (!(field instanceof ContainerField)) {
			buildValueEditor(field.getType(), field.getValue());
		}
	}

	public void setDocumentField(DocumentField field) {
		// Unlike setDocument, this also saves state and notifies the callbacks.
		setDocument(field);
		changed();
	}

	public String getFieldName() {
		return nameCombo.getText();
	}

	public void setFieldName(String name) {
		nameCombo.setText(name == null ? "" : name);
	}

	public String getOperator() {
		return operatorCombo.getText();
	}

	public void setOperator(String operator) {
		// A null or unknown label gives index -1 and selects "equals"; this does not call changed.
		int index = operatorCombo.indexOf(operator == null ? "" : operator);
		operatorCombo.select(Math.max(0, index));
		buildValueEditor(currentType(), currentValue());
	}

	public boolean isArrayField() {
		return arrayField;
	}

	/** The condition now tests the elements of its group's array. */
	public void convertToArrayField() {
		arrayField = true;
	}

	public void convertFromArrayField() {
		arrayField = false;
	}

	public boolean isArrayElementName() {
		return ARRAY_ELEMENT.equals(getFieldName().trim());
	}

	@Override
	public boolean isEmpty() {
		return getFieldName().trim().isEmpty();
	}

	@Override
	public String getGlueName() {
		return getFieldName().trim();
	}

	@Override
	public TriState getInclusion() {
		return includeButton.getState();
	}

	@Override
	public void setIncluded(boolean included) {
		includeButton.setState(included ? TriState.TRUE : TriState.FALSE);
	}

	private static String valueText(DocumentField value) {
		return CONVERTER.export(value, SerializationMode.FIELD_VALUE_ONLY).text;
	}

	/**
	 * "name: value" for equals, "name: { $op: value }" for the other operators; an array element
	 * condition gives only the operator part, for example "$gt: 5".
	 */
	@Override
	public String buildQueryText() {
		String operator = getOperator();
		String test;
		if ("exists".equals(operator) || "does not exist".equals(operator)) {
			// The boolean is concatenated directly, so this gives "{ $exists: true }" or "{
			// $exists: false }".
			test = "{ $exists: " + "exists".equals(operator) + " }";
		} else if ("between".equals(operator)) {
			// The lower bound comes from currentDocument and the upper bound from
			// getValueDocument, producing "{ $gte: low, $lte: high }".
			ValueRangeEditor range = (ValueRangeEditor) valueEditor;
			test = "{ $gte: " + valueText(range.currentDocument()) + ", $lte: " + valueText(range.getValueDocument()) + " }";
		} else {
			// The editor is non-null here because only the exists operators remove it.
			DocumentField value = valueEditor.currentDocument();
			String text = valueText(value);
			switch (operator) {
			case "not equals":
				test = "{ $ne: " + text + " }";
				break;
			case "greater than":
				test = "{ $gt: " + text + " }";
				break;
			case "greater than or equal":
				test = "{ $gte: " + text + " }";
				break;
			case "less than":
				test = "{ $lt: " + text + " }";
				break;
			case "less than or equal":
				test = "{ $lte: " + text + " }";
				break;
			case "in":
			case "not in":
				// String input is inserted raw, so typing 1, 2, 3 gives "{ $in: [ 1, 2, 3 ] }";
				// any other type becomes a single serialized element.
				String list = value.getType() == FieldType.STRING ? String.valueOf(value.getValue()) : text;
				test = "{ " + ("in".equals(operator) ? "$in" : "$nin") + ": [ " + list + " ] }";
				break;
			case "contains":
				// Pattern.quote makes the text match literally ("a.b" becomes \Qa.b\E), and the
				// "i" option makes the match case-insensitive.
				test = "{ $regex: " + valueText(new DocumentField("", FieldType.STRING, Pattern.quote(String.valueOf(value.getValue()))))
						+ ", $options: \"i\" }";
				break;
			default:
				// This covers "equals": the bare value means equality.
				test = text;
			}
		}
		if (isArrayElementName()) {
			// Array elements drop the outer "{ " and " }", so "{ $gt: 5 }" becomes "$gt: 5", while
			// a bare value is prefixed with "$eq: ".
			return test.startsWith("{ ") ? test.substring(2, test.length() - 2) : "$eq: " + test;
		}
		// A dotted name such as a.b is written quoted as the key.
		return QueryTextFormatter.escapeFieldName(getFieldName().trim()) + ": " + test;
	}

	@Override
	public State createState() {
		// Type and value are stored only when an editor exists; any inclusion other than FALSE is
		// saved as true.
		QueryConditionState state = new QueryConditionState();
		state.set("field", getFieldName());
		state.set("operator", getOperator());
		state.set("arrayField", arrayField);
		state.set("included", getInclusion() != TriState.FALSE);
		if (valueEditor != null) {
			DocumentField value = valueEditor.currentDocument();
			state.set("type", value.getType().getMongoTypeId());
			state.set("value", value.getValue());
		}
		return state;
	}
}
