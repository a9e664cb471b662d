/*
 * Keeps a checkbox's checked flag in application state. bind either takes a binding that Stateful
 * rebuilt from saved data or builds a fresh one. Every binding saves on each selection event and
 * calls discardState when the widget is disposed while the application is not shutting down.
 */
package t3.utils.appstate.widget;

import org.eclipse.swt.widgets.Button;

import t3.dataman.ui.AppContext;
import t3.utils.state.ControlBinding;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class CheckboxState extends ControlBinding {
	
	private final Button checkbox;
	private static final String STATE_TYPE = "CheckboxState";
	
	/**
	 * Binds to a Checkbox instance, initializing and saving the widget state.
	 */
	public static CheckboxState bind(Button checkbox, String key) {
		Parameters params = new Parameters("checkbox", checkbox);
		// A null result means Stateful returned no instance, so a fresh binding is built; only
		// this fresh path calls initialize().
		CheckboxState instance = (CheckboxState) Stateful.instantiateFromField(CheckboxState.class, key, params);
		if (instance == null) {
			instance = new CheckboxState(checkbox);
			instance.initialize();
		}
		return instance;
	}
	
	private CheckboxState(Button checkbox) {
		this.checkbox = checkbox;
		
		this.checkbox.addSelectionListener(new CheckboxSelectionListener(this));
		this.checkbox.addDisposeListener(event -> {
			if (!AppContext.getInstance().isShuttingDown()) {
				discardState();
			}
		});
	}
	
	CheckboxState(CheckboxStateData data, Parameters params) {
		this((Button) params.get("checkbox"));
		
		// A missing "checked" entry would unbox null here and throw NullPointerException.
		checkbox.setSelection((Boolean) data.get("checked"));
	}

	@Override
	public State captureState() {
		CheckboxStateData state = new CheckboxStateData();
		state.set("checked", checkbox.getSelection());
		return state;
	}
}
