/*
 * Keeps a source editor's text in application state. bind reuses a binding restored by Stateful or
 * builds and initializes a new one. Every editor modification saves the text, and disposal outside
 * application shutdown calls discardState.
 */
package t3.utils.appstate.widget;

import org.eclipse.swt.events.ModifyListener;

import t3.dataman.ui.AppContext;
import t3.utils.l.editor.SourceEditor;
import t3.utils.state.ControlBinding;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class EditorState extends ControlBinding {
	
	private final SourceEditor editor;
	private static final String STATE_TYPE = "EditorState";
	
	/**
	 * Binds to a source editor instance, initializing and saving the widget state.
	 */
	public static EditorState bind(SourceEditor editor, String key) {
		Parameters params = new Parameters("editor", editor);
		EditorState instance = (EditorState) Stateful.instantiateFromField(EditorState.class, key, params);
		if (instance == null) {
			instance = new EditorState(editor);
			instance.initialize();
		}
		return instance;
	}
	
	private EditorState(SourceEditor editor) {
		this.editor = editor;
		
		// The cast gives the lambda ModifyListener as its target type for addEditorModifyListener.
		this.editor.addEditorModifyListener((ModifyListener) event -> {
			saveState();
		});
		this.editor.addDisposeListener(event -> {
			if (!AppContext.getInstance().isShuttingDown()) {
				discardState();
			}
		});
	}
	
	EditorState(EditorStateData data, Parameters params) {
		// Chaining to the private constructor registers the listeners before the saved text is put
		// into the editor.
		this((SourceEditor) params.get("editor"));
		
		editor.setText((String) data.get("text"));
	}

	@Override
	public State captureState() {
		EditorStateData state = new EditorStateData();
		state.set("text", editor.getText());
		return state;
	}

}
