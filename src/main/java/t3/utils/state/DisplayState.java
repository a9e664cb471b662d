package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

import app.utils.PropertyMap;
import t3.utils.widgets.TabFolderUtils;

/** A state that keeps its "display" settings when created from an existing {@link Stateful}. */
public abstract class DisplayState extends State {

	public DisplayState() {
		super();
	}

	public DisplayState(Map map) {
		super(map);
	}

	protected DisplayState(Stateful stateful) {
		DisplayState state = (DisplayState)stateful.getState();

		if (state != null) {
			Map display = (Map)state.get("display");

			if (display != null) {
				set("display", display);
			}
		}
	}
	
	/** Returns the display settings for the current key of {@link TabFolderUtils#getActiveTabKey()}, creating them if missing. */
	public PropertyMap getDisplaySettings() {
		String key = "display." + TabFolderUtils.getActiveTabKey();
		Map map = (Map)get(key);

		if (map == null) {
			map = new HashMap();
			set(key, map);
		}

		return new PropertyMap(map);
	}

}
