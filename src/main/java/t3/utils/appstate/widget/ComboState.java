/*
 * Keeps a combo's item list and text in application state. Restoring sets the items first, then
 * matches the saved text against them. Selection and modification both save again, and disposal
 * outside shutdown calls discardState.
 */
package t3.utils.appstate.widget;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import t3.dataman.ui.AppContext;
import t3.utils.state.ControlBinding;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public final class ComboState extends ControlBinding {

	private final Combo combo;
	private static final String STATE_TYPE = "ComboState";
	
	/**
	 * Binds to a Combo instance, initializing and saving the widget state.
	 */
	public static ComboState bind(Combo combo, String key) {
		Parameters params = new Parameters("combo", combo);
		ComboState instance = (ComboState) Stateful.instantiateFromField(ComboState.class, key, params);
		if (instance == null) {
			instance = new ComboState(combo);
			instance.initialize();
		}
		return instance;
	}
	
	private ComboState(Combo combo) {
		this.combo = combo;

		this.combo.addSelectionListener(new ComboSelectionListener(this));
		// The modify listener also saves on text changes, which reach the combo as Modify events.
		this.combo.addModifyListener(event -> {
			saveState();
		});
		this.combo.addDisposeListener(event -> {
			if (!AppContext.getInstance().isShuttingDown()) {
				discardState();
			}
		});
	}
	
	
	ComboState(ComboStateData data, Parameters params) {
		this((Combo) params.get("combo"));
		
		List values = (List) data.get("items");
		String[] diskItems = (String[]) values.toArray(new String[values.size()]);
		combo.setItems(diskItems);
		
		String text = (String) data.get("text");
		// Example: with items ["a","b"], a saved text of "b" gives idx 1 and selects it; a saved
		// "c" is kept as typed text if the combo is editable, and otherwise item 0 is selected.
		int idx = combo.indexOf(text);
		if (idx >= 0) {
			combo.select(idx);
			// The Selection event is fired by hand so that selection listeners, including the one
			// that saves, run as they would for a user choice.
			combo.notifyListeners(SWT.Selection, new Event());
		}
		else if (isEditable()) {
			combo.setText(text);
		}
		else {
			combo.select(0);
			combo.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	private boolean isEditable() {
		return (combo.getStyle() & SWT.READ_ONLY) == 0;
	}

	@Override
	public State captureState() {
		ComboStateData state = new ComboStateData();
		state.set("text", combo.getText());
		state.set("items", Arrays.stream(combo.getItems()).collect(Collectors.toList()));
		return state;
	}
}
