package t3.utils.gui.theming;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The theme state of one object (held weakly): the colour values the theme assigned, applied
 * through the subclass's properties. Clearing a value restores what the object had before.
 */
public abstract class ThemedObject implements ThemeState {

	protected final WeakReference target;
	private final Map<String, Integer> values = new LinkedHashMap<>();

	protected ThemedObject(Object target) {
		this.target = new WeakReference<>(target);
	}

	/** The current value of a property (a colour as 0xRRGGBB), empty when unknown. */
	protected abstract Optional getProperty(String name);

	/** Applies a value; an empty one restores the object's original value. */
	protected abstract void setProperty(String name, Optional value);

	/** Forgets what the object was given; the values stay applied. */
	public void reset() {
		values.clear();
	}

	@Override
	public void setValue(String name, Integer value) {
		if (value == null) {
			clearProperty(name);
			return;
		}
		values.put(name, value);
		setProperty(name, Optional.of(value));
	}

	@Override
	public void clearProperty(String name) {
		if (values.remove(name) != null) {
			setProperty(name, Optional.empty());
		}
	}

	@Override
	public void refresh() {
		values.forEach((name, value) -> setProperty(name, Optional.of(value)));
	}
}
