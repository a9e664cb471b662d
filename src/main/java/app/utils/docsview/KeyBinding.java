package app.utils.docsview;

/**
 * A key combination: modifier keys (SWT state mask) and a key code or character.
 */
public final class KeyBinding {

	final int modifiers;
	final int key;

	private KeyBinding(int modifiers, int key) {
		this.modifiers = modifiers;
		this.key = key;
	}

	public static KeyBinding of(int modifiers, char key) {
		return new KeyBinding(modifiers, key);
	}

	public static KeyBinding of(int modifiers, int key) {
		return new KeyBinding(modifiers, key);
	}

	/** True when a key event with this key code and state mask is this combination. */
	public boolean matches(int keyCode, int stateMask) {
		return (stateMask & org.eclipse.swt.SWT.MODIFIER_MASK) == modifiers && normalize(keyCode) == normalize(key);
	}

	static int normalize(int key) {
		return key >= 'A' && key <= 'Z' ? Character.toLowerCase(key) : key;
	}
}
