package t3.utils.widgets.tabs;

import java.lang.reflect.Constructor;
import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.SimpleState;
import t3.utils.state.Stateful;

/**
 * Saved state of a FolderComposite: its folders with the references to their tabs' states, the
 * selected tab of each, and the sash weights. Restoring builds the same FolderComposite class
 * again through its (FolderCompositeState, Parameters) constructor.
 */
public class FolderCompositeState extends SimpleState {

	public static final String TYPE = "FolderCompositeState";

	public FolderCompositeState() {
	}

	public FolderCompositeState(Map map) {
		super(map);
	}

	public FolderCompositeState(FolderComposite owner) {
		set("class", owner.getClass().getName());
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public Stateful createStorage(Parameters params) {
		try {
			Class<?> type = Class.forName((String) get("class"));
			Constructor<?> constructor = type.getDeclaredConstructor(FolderCompositeState.class, Parameters.class);
			constructor.setAccessible(true);
			return (Stateful) constructor.newInstance(this, params);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot restore " + get("class"), e);
		}
	}
}
