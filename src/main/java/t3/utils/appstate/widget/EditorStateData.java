/*
 * Holds a source editor's saved "text" under type "EditorState", version 1; createStorage rebuilds
 * an EditorState around the editor passed under "editor".
 */
package t3.utils.appstate.widget;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class EditorStateData extends State {
	
	public EditorStateData() {
		super();
	}

	public EditorStateData(Map<String,Object> params) {
		super(params);
	}
	
	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "EditorState";
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return new EditorState(this, params);
	}

}
