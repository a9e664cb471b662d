package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Keyboard shortcuts of a view: each binding is a key combination, an optional condition and an
 * action. A key event runs the first binding that matches it and whose condition holds.
 */
public class ActionRegistry {

	private final List<Binding> bindings = new ArrayList<>();

	/** One registered shortcut; give it a condition (when) and an action (then, perform, bind, action). */
	public final class Binding {
		private final KeyBinding keys;
		private Predicate<ContextMenu> condition = context -> true;
		private Runnable action;

		private Binding(KeyBinding keys) {
			this.keys = keys;
		}

		/** The shortcut applies only while condition holds (it is tested with the handling context menu). */
		public Binding when(Predicate<ContextMenu> condition) {
			this.condition = condition;
			return this;
		}

		public void then(Runnable action) {
			this.action = action;
		}

		public void perform(Runnable action) {
			this.action = action;
		}

		public void bind(Runnable action) {
			this.action = action;
		}

		public void action(Runnable action) {
			this.action = action;
		}
	}

	private Binding add(int modifiers, int key) {
		Binding binding = new Binding(KeyBinding.of(modifiers, key));
		bindings.add(binding);
		return binding;
	}

	/** A shortcut of the key with the modifier keys (an SWT state mask). */
	public Binding on(int modifiers, char key) {
		return add(modifiers, key);
	}

	public Binding on(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding onBinding(KeyBinding keys) {
		Binding binding = new Binding(keys);
		bindings.add(binding);
		return binding;
	}

	/** A shortcut of the key pressed without modifier keys. */
	public Binding onKey(char key) {
		return add(0, key);
	}

	public Binding onKey(int key) {
		return add(0, key);
	}

	public Binding onKeys(int modifiers, char key) {
		return add(modifiers, key);
	}

	public Binding onKeys(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding onKeyWithModifier(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding onKeyWithModifiers(int modifiers, char key) {
		return add(modifiers, key);
	}

	public Binding onKeyWithModifiers(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding bind(int modifiers, char key) {
		return add(modifiers, key);
	}

	public Binding bind(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding bindKey(char key) {
		return add(0, key);
	}

	public Binding bindKey(int key) {
		return add(0, key);
	}

	public Binding key(char key) {
		return add(0, key);
	}

	public Binding key(int key) {
		return add(0, key);
	}

	public Binding key(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding keyWithModifiers(int modifiers, char key) {
		return add(modifiers, key);
	}

	public Binding keyWithModifiers(int modifiers, int key) {
		return add(modifiers, key);
	}

	public Binding shortcut(int modifiers, char key) {
		return add(modifiers, key);
	}

	public Binding shortcut(int modifiers, int key) {
		return add(modifiers, key);
	}

	/** True when a binding (with a holding condition) exists for the key event. */
	public boolean matches(int keyCode, int stateMask) {
		return find(keyCode, stateMask, null) != null;
	}

	/** Runs the action bound to the key event; true when one ran. */
	public boolean handle(int keyCode, int stateMask) {
		return handle(keyCode, stateMask, null);
	}

	/** Runs the action bound to the key event, testing conditions with context; true when one ran. */
	public boolean handle(int keyCode, int stateMask, ContextMenu context) {
		Binding binding = find(keyCode, stateMask, context);
		if (binding == null) {
			return false;
		}
		binding.action.run();
		return true;
	}

	public boolean dispatch(int keyCode, int stateMask) {
		return handle(keyCode, stateMask);
	}

	public boolean executeShortcut(int keyCode, int stateMask) {
		return handle(keyCode, stateMask);
	}

	public void handleKey(int keyCode, int stateMask) {
		handle(keyCode, stateMask);
	}

	private Binding find(int keyCode, int stateMask, ContextMenu context) {
		for (Binding binding : bindings) {
			if (binding.action != null && binding.keys.matches(keyCode, stateMask) && binding.condition.test(context)) {
				return binding;
			}
		}
		return null;
	}
}
