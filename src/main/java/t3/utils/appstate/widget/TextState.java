/*
 * Keeps a Text widget's contents in application state. bind returns a binding restored by Stateful
 * or a freshly initialized one. Each modification saves through captureState, which builds a
 * TextStateData via createState, and disposal outside shutdown calls discardState.
 */
package t3.utils.appstate.widget;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Text;

import t3.dataman.ui.AppContext;
import t3.utils.state.ControlBinding;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public final class TextState extends ControlBinding {

	private final Text text;
	private static final String STATE_TYPE = "TextState";

	/**
	 * Binds to a Text instance, initializing and saving the widget state.
	 */
	public static TextState bind(Text text, String key) {
		Parameters params = new Parameters("text", text);
		TextState instance = (TextState) Stateful.instantiateFromField(TextState.class, key, params);
		if (instance == null) {
			instance = new TextState(text);
			instance.initialize();
		}
		return instance;
	}

	private TextState(Text text) {
		this.text = text;

		this.text.addModifyListener((ModifyEvent event) -> {
			saveState();
		});
		this.text.addDisposeListener(event -> {
			if (!AppContext.getInstance().isShuttingDown()) {
				discardState();
			}
		});
	}

	TextState(TextStateData data, Parameters params) {
		// The private constructor runs first, so the modify and dispose listeners are attached
		// before the restored text is set.
		this((Text) params.get("text"));
		
		this.text.setText((String) data.get("text"));
	}
	
	/**
	 * Gives callers the snapshot typed as TextStateData; captureState returns this result as a
	 * plain State.
	 */
	public final TextStateData createState() {
		TextStateData state = new TextStateData();
		state.set("text", this.text.getText());
		return state;
	}
	
	@Override
	public State captureState() {
		return createState();
	}
}
