/*
 * An editable list of field names, each with a number chosen from a fixed set, written out as a
 * projection or sort document. Add stores the typed name with the value behind the selected label.
 * Each change rebuilds the list widget from the map and runs onChange; getText builds the document
 * from the same map.
 */
package t3.dataman.mongodb.query;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * A list of field names, each with a value (1 or 0 for a projection, 1 or -1 for a sort), that the
 * query builder turns into a document such as { name: 1, age: -1 }.
 */
class FieldListPanel extends Composite {
	private final Combo nameCombo;
	private final Combo valueCombo;
	private final List list;
	/**
	 * Keeps insertion order; adding an existing name replaces its value without moving it.
	 */
	private final Map<String, Integer> entries = new LinkedHashMap<>();
	private final Runnable onChange;
	private FieldNameSuggestions suggestions;

	FieldListPanel(Composite parent, String caption, String[] valueLabels, int[] values, Runnable onChange) {
		super(parent, SWT.NONE);
		this.onChange = onChange;
		setLayout(LayoutBuilder.builder().numColumns(5).makeColumnsEqualWidth(false).margins(5, 2).spacing(5, 2).create());
		Label label = new Label(this, SWT.NONE);
		label.setText(caption);
		nameCombo = (Combo) ControlFactory.COMBO.createWidget(this);
		nameCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).hint(150, -1).create());
		valueCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(this);
		valueCombo.setItems(valueLabels);
		valueCombo.select(0);
		Button add = new Button(this, SWT.PUSH);
		add.setText("Add");
		// values is indexed in parallel with valueLabels, so "descending" at index 1 maps to -1;
		// no selection falls back to index 0.
		add.addListener(SWT.Selection, e -> addEntry(nameCombo.getText().trim(), values[Math.max(0, valueCombo.getSelectionIndex())]));
		Button remove = new Button(this, SWT.PUSH);
		remove.setText("Remove");
		remove.addListener(SWT.Selection, e -> removeSelected());
		new Label(this, SWT.NONE);
		list = new List(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		list.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).span(4, 1).hint(-1, 50).create());
	}

	/** Adds the field (or changes its value); a blank name is ignored. */
	void addEntry(String name, int value) {
		if (name.isEmpty()) {
			return;
		}
		entries.put(name, value);
		refresh();
	}

	private void removeSelected() {
		for (String item : list.getSelection()) {
			// Items read "name:value" and are cut at the last colon, so names that contain colons
			// are kept intact.
			entries.remove(item.substring(0, item.lastIndexOf(':')));
		}
		refresh();
	}

	/**
	 * Unlike the other changes, clearing does not run onChange.
	 */
	void clear() {
		entries.clear();
		list.removeAll();
	}

	private void refresh() {
		list.removeAll();
		entries.forEach((name, value) -> list.add(name + ":" + value));
		onChange.run();
	}

	/** The fields as a document, "{}" when there are none. */
	String getText() {
		if (entries.isEmpty()) {
			return "{}";
		}
		StringBuilder text = new StringBuilder("{ ");
		entries.forEach((name, value) -> {
			// A length above 2 means an entry follows "{ ", so a=1, b=-1 gives "{ a: 1, b: -1 }".
			if (text.length() > 2) {
				text.append(", ");
			}
			text.append(QueryTextFormatter.escapeFieldName(name)).append(": ").append(value);
		});
		return text.append(" }").toString();
	}

	void setSuggestions(String[] names) {
		String text = nameCombo.getText();
		nameCombo.setItems(names);
		nameCombo.setText(text);
		// The old adapter is disabled before a new one is attached to the same combo.
		if (suggestions != null) {
			suggestions.unregister();
		}
		suggestions = new FieldNameSuggestions(nameCombo, names);
	}
}
